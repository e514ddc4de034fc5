/*
 * Shows and controls audio playback. Commands go to AudioPlayService through its static helpers,
 * while everything on screen is read back from the AudioPlayManager singleton by refreshTask,
 * which runs every 500 ms between onResume and onPause. When the screen is opened with a file and
 * a list, it starts that file unless it is already playing. When it is opened with neither, it
 * shows the manager's current play list. The play mode is stored in AppConfig and is shared with
 * the play list view through updateStatus.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.service.AudioPlayService;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.AudioPlayManager;
import com.quaviro.privacy.widget.PlayAudioListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The now-playing screen: drives AudioPlayService and shows what AudioPlayManager plays.
 */
public class AudioPlayActivity extends BaseActivity {
    private TextView titleText;
    private TextView artistText;
    private TextView positionText;
    private TextView durationText;
    private ImageView playButton;
    private ImageView modeButton;
    private SeekBar seekBar;
    private PlayAudioListView playListView;
    /**
     * True while the user drags the thumb. During that time refreshTask leaves the bar and the
     * position label alone, so the thumb does not jump back to the player's position.
     */
    private boolean seeking;
    /**
     * Path of the track shown on screen. refreshTask compares it with the player's current track
     * to notice track changes made by the service.
     */
    private String shownPath;
    /**
     * Created together with the activity on the main thread, so refreshTask runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Opens the screen on whatever the player is playing (the main screen's audio button).
     */
    public static void launch(Context ctx) {
        ctx.startActivity(new Intent(ctx, AudioPlayActivity.class));
    }

    /**
     * Plays file with items as the play list. ctx must be an Activity.
     */
    public static void launchForResult(Context ctx, ArrayList<PrivacyFile> items, PrivacyFile file, int requestCode) {
        // The file and the list are passed as Serializable extras and read back in onCreate under
        // the same keys.
        Intent intent = new Intent(ctx, AudioPlayActivity.class);
        intent.putExtra("privacyTable", file);
        intent.putExtra("privacyTables", items);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        titleText = (TextView) findViewById(R.id.audio_title);
        artistText = (TextView) findViewById(R.id.audio_artist);
        positionText = (TextView) findViewById(R.id.audio_position);
        durationText = (TextView) findViewById(R.id.audio_duration);
        playButton = (ImageView) findViewById(R.id.audio_play);
        modeButton = (ImageView) findViewById(R.id.audio_mode);
        seekBar = (SeekBar) findViewById(R.id.audio_seek);
        playListView = (PlayAudioListView) findViewById(R.id.play_list);
        playButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        findViewById(R.id.audio_previous).setOnClickListener(clickListener);
        findViewById(R.id.audio_next).setOnClickListener(clickListener);
        findViewById(R.id.audio_list).setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's drags update the label here. Position updates from the player
                // set the label in refreshTask.
                if (fromUser) {
                    positionText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // One seek is sent when the thumb is released, rather than one for each move.
                AudioPlayService.seekTo(AudioPlayActivity.this, bar.getProgress());
            }
        });

        PrivacyFile file = (PrivacyFile) getIntent().getSerializableExtra("privacyTable");
        List<PrivacyFile> items = (ArrayList<PrivacyFile>) getIntent().getSerializableExtra("privacyTables");
        if (file != null) {
            // A tap on the track already playing only opens this screen.
            if (!AudioPlayManager.getInstance().isPlaying(file.path)) {
                AudioPlayService.startPlay(this, file, (ArrayList<PrivacyFile>) items);
            }
            showTrack(file);
        } else {
            // Without a file, the list comes from the player instead of the intent.
            items = AudioPlayManager.getInstance().getPlayList();
        }
        playListView.setData(items);
        updateMode();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.audio_play:
                    // The choice follows the player's state at the moment of the click. The button
                    // icon changes on the next refresh.
                    if (AudioPlayManager.getInstance().isPlaying()) {
                        AudioPlayService.pause(AudioPlayActivity.this);
                    } else {
                        AudioPlayService.restart(AudioPlayActivity.this);
                    }
                    break;
                case R.id.audio_previous:
                    AudioPlayService.playPrevious(AudioPlayActivity.this);
                    break;
                case R.id.audio_next:
                    AudioPlayService.playNext(AudioPlayActivity.this);
                    break;
                case R.id.audio_mode:
                    // 0 loop all, 1 repeat one, 2 shuffle, in turn.
                    AppConfig.getInstance().setPlayMode((AppConfig.getInstance().getPlayMode(0) + 1) % 3);
                    // updateMode also passes the new mode on to the play list view.
                    updateMode();
                    break;
                case R.id.audio_list:
                    playListView.show();
                    break;
            }
        }
    };

    /**
     * Refreshes the screen from the player twice a second while the screen is shown: the service
     * works through intents, so its changes arrive later than the clicks.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            AudioPlayManager manager = AudioPlayManager.getInstance();
            PrivacyFile current = manager.getCurrent();
            // Labels and list are rebuilt only when the track changes, not on every 500 ms tick.
            if (current != null && !TextUtils.equals(current.path, shownPath)) {
                showTrack(current);
                playListView.setData(manager.getPlayList());
            }
            playButton.setImageResource(manager.isPlaying() ? R.drawable.audio_pause : R.drawable.audio_play);
            if (!seeking) {
                // The maximum is set before the progress, so the progress is not clamped to the
                // previous track's duration.
                seekBar.setMax(manager.getDuration());
                seekBar.setProgress(manager.getCurrentPosition());
                positionText.setText(formatTime(manager.getCurrentPosition()));
            }
            durationText.setText(formatTime(manager.getDuration()));
            // The task schedules itself again. Removing it in onPause is what ends this chain.
            handler.postDelayed(this, 500);
        }
    };

    private void showTrack(PrivacyFile file) {
        shownPath = file.path;
        PlayAudioListView.showTrackName(file.name, titleText, artistText, R.string.unknown_artist);
    }

    private void updateMode() {
        int mode = AppConfig.getInstance().getPlayMode(0);
        // Mode 0 and mode 1 have their own icons; any other value shows the shuffle icon.
        modeButton.setImageResource(mode == 0 ? R.drawable.audio_circle : mode == 1 ? R.drawable.audio_single_circle : R.drawable.audio_random);
        playListView.updateStatus();
    }

    private String formatTime(int ms) {
        // Minutes are not wrapped at 60. Example: 125000 ms gives "02:05", and 3725000 ms gives
        // "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted right away, so the screen is filled in as soon as it resumes rather than 500 ms
        // later.
        handler.post(refreshTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, refreshTask would keep rescheduling itself after the screen is hidden.
        handler.removeCallbacks(refreshTask);
    }

    public void onClickBack(View view) {
        finish();
    }
}
