/*
 * Tests the audio screens. PrivacyAudioActivity lists hidden audio of type 3 in folder "0".
 * Tapping a row starts AudioPlayActivity with the folder's PrivacyFile list, and AudioPlayManager
 * plays a decoded temporary copy, stepping by next, previous, end of track and play mode. The
 * second test feeds a fake media store to AddAudioActivity, whose chosen paths go back to the
 * folder and are hidden. AudioPlayManager is a singleton, so it is released after each test.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.ViewerHost;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.util.AudioPlayManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    private static Intent audioFolder() {
        return new Intent().putExtra("folder_name", "Audio").putExtra("folder_key", "0").putExtra("filetype", 3);
    }

    /**
     * Runs ViewerHost.runServices after the click, so the tap's effect on playback is in place
     * before the next assertion.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ViewerHost.runServices();
    }

    @After
    public void stopPlayer() {
        AudioPlayManager.getInstance().release();
    }

    @Test
    public void playsTheTappedTrackAndStepsByPlayMode() throws Exception {
        File root = VaultHost.mount();
        ViewerHost.hide(root, "Music", 3, "1.mp3", "2.mp3", "3.mp3");
        // The device's decoder takes any file as a one-minute track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PrivacyAudioActivity folder = Robolectric.buildActivity(PrivacyAudioActivity.class, audioFolder()).setup().get();
        ViewerHost.row(folder.findViewById(R.id.file_list), 1).performClick();
        Intent started = shadowOf(folder).getNextStartedActivityForResult().intent;
        // The started intent carries the folder's tracks in list order; index 1 is the tapped row.
        List<PrivacyFile> tracks = (List<PrivacyFile>) started.getSerializableExtra("privacyTables");
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, started).setup().get();
        ViewerHost.runServices();

        AudioPlayManager manager = AudioPlayManager.getInstance();
        assertTrue(manager.isPlaying(tracks.get(1).path));
        // It plays the decoded temp copy of the hidden file.
        assertArrayEquals(ViewerHost.content(), Files.readAllBytes(new File(manager.getCurrent().filePath).toPath()));
        // The title shows the d field of the track's JSON name, not the raw column.
        assertEquals(new JSONObject(tracks.get(1).name).getString("d"), ((TextView) player.findViewById(R.id.audio_title)).getText().toString());

        // Loop all (the default): next goes on, previous from the first track wraps to the last,
        // and a finished track goes on to the next.
        tap(player, R.id.audio_next);
        assertTrue(manager.isPlaying(tracks.get(2).path));
        // Idling past the 60 s length reported above completes track 3, and loop all moves on to
        // track 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(manager.isPlaying(tracks.get(0).path));
        tap(player, R.id.audio_previous);
        assertTrue(manager.isPlaying(tracks.get(2).path));
        // Repeat one: next plays the same track again.
        tap(player, R.id.audio_mode);
        tap(player, R.id.audio_next);
        assertTrue(manager.isPlaying(tracks.get(2).path));

        tap(player, R.id.audio_play);
        assertFalse(manager.isPlaying());
    }

    /** The device's media store, listing the songs on the card. */
    public static class MediaStoreProvider extends VaultHost.MediaProvider {
        /**
         * Static because Robolectric creates the provider itself; it is set before
         * setupContentProvider. query ignores selection and returns one row per path with values
         * in the order index, file name, path, "Artist", "2020", "Album", "Song " plus the name.
         * MatrixCursor.addRow throws unless the projection has exactly seven columns.
         */
        static List<String> paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                String name = new File(path).getName();
                cursor.addRow(new Object[]{paths.indexOf(path), name, path, "Artist", "2020", "Album", "Song " + name});
            }
            return cursor;
        }
    }

    @Test
    public void thePickerReturnsTheChosenPathsToTheFolder() throws Exception {
        File root = VaultHost.mount();
        File a = new File(root, "Music/a.mp3");
        File b = new File(root, "Music/b.mp3");
        VaultHost.write(a, 10);
        VaultHost.write(b, 10);
        MediaStoreProvider.paths = Arrays.asList(a.getPath(), b.getPath());
        // Registered under authority "media", so the picker's media store queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PrivacyAudioActivity folder = Robolectric.buildActivity(PrivacyAudioActivity.class, audioFolder()).setup().get();

        folder.findViewById(R.id.btn_add).performClick();
        Intent pick = shadowOf(folder).getNextStartedActivityForResult().intent;
        AddAudioActivity picker = Robolectric.buildActivity(AddAudioActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.audio_list);
        // Lays out the list rows so getChildAt returns views to click.
        shadowOf(list).populateItems();
        assertEquals("Song a.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        TextView selectAll = picker.findViewById(R.id.select_all);
        assertEquals(picker.getString(R.string.cancel_all), selectAll.getText().toString());
        // Selecting both rows turns the label to cancel_all. Unselecting a turns it back to
        // select_all and leaves only b chosen.
        list.getChildAt(0).performClick();
        assertEquals(picker.getString(R.string.select_all), selectAll.getText().toString());
        picker.findViewById(R.id.btn_add).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Collections.singletonList(b.getPath()), result.getStringArrayListExtra("list_result"));
        // The folder hides what was chosen.
        shadowOf(folder).receiveResult(pick, Activity.RESULT_OK, result);
        // Feeding the result to the folder starts the hide. b leaves the card and the unchosen a
        // stays.
        VaultHost.await(() -> !b.exists());
        assertTrue(a.exists());
    }
}
