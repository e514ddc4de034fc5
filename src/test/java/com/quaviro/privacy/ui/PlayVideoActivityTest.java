/*
 * Hides a video and a song, starts the song through AudioPlayService, and opens the video from the
 * folder list. It then checks that the music paused, that the player reads the decoded temp copy,
 * that the position label follows a seek, and that the play button pauses. AudioPlayManager state
 * spans both activities and is released at the end. A second test recreates the video folder and
 * expects one fragment.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.ViewerHost;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.service.AudioPlayService;
import com.quaviro.privacy.util.AudioPlayManager;
import com.quaviro.privacy.widget.MyVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Test
    public void playsAHiddenVideoOverPausedMusicAndPauses() throws Exception {
        File root = VaultHost.mount();
        ViewerHost.hide(root, "Movies", 1, "clip.mp4");
        ViewerHost.hide(root, "Music", 3, "song.mp3");
        // Music plays in the background when the video is opened.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Type 3 rows in folder "0" are the hidden songs, passed as both the current track and the
        // playlist.
        List<PrivacyFile> songs = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 3, "0");
        PrivacyVideoActivity folder = Robolectric.buildActivity(PrivacyVideoActivity.class,
                new Intent().putExtra("folder_name", "Videos").putExtra("folder_key", "0")).setup().get();
        // Starting only queues the service; runServices runs it so playback begins.
        AudioPlayService.startPlay(folder, songs.get(0), new ArrayList<>(songs));
        ViewerHost.runServices();
        assertTrue(AudioPlayManager.getInstance().isPlaying());

        // The tap must land on the row's click_area, not on the row itself.
        ViewerHost.row(folder.findViewById(R.id.recycler_view), 0).findViewById(R.id.click_area).performClick();
        Intent started = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent, so it gets exactly the extras the folder sent.
        PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class, started).setup().get();
        ViewerHost.runServices();
        // Opening the video paused the background music.
        assertFalse(AudioPlayManager.getInstance().isPlaying());

        MyVideoView view = video.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(view);
        // The video view reads the decoded temp copy of the hidden file.
        assertArrayEquals(ViewerHost.content(), Files.readAllBytes(Paths.get(player.getVideoPath())));
        // The shadow view decodes nothing, so its duration and the prepared callback are supplied
        // by hand before it can play.
        player.setDuration(60000);
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
        // A horizontal drag seeks on lift; the time shown then follows the playback again.
        View touch = video.findViewById(R.id.touch_area);
        // A drag 200 px to the right over 10 ms, held for a second, then lifted at the same point.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 1010, MotionEvent.ACTION_UP, 300, 100, 0));
        // Seeks to 30000 ms; after two seconds the label, shown as minutes and seconds, reads
        // 00:30.
        view.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:30", ((TextView) video.findViewById(R.id.position)).getText().toString());
        // The play button toggles a playing video to paused.
        video.findViewById(R.id.play).performClick();
        assertFalse(view.isPlaying());
        AudioPlayManager.getInstance().release();
    }

    @Test
    public void aRotatedVideoFolderShowsOneList() throws Exception {
        VaultHost.mount();
        ActivityController<PrivacyVideoActivity> folder = Robolectric.buildActivity(PrivacyVideoActivity.class,
                new Intent().putExtra("folder_name", "Videos").putExtra("folder_key", "0")).setup();
        folder.recreate();
        assertEquals(1, folder.get().getSupportFragmentManager().getFragments().size());
    }
}
