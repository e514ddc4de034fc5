package com.quaviro.privacy.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quaviro.privacy.db.PrivacyFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The player behind AudioPlayService: one MediaPlayer over a play list. Items arrive as copies
 * (through intents), so a track is known by its original path.
 */
public class AudioPlayManager implements MediaPlayer.OnCompletionListener {
    private static AudioPlayManager instance;
    private MediaPlayer player;
    private PrivacyFile current;
    private List<PrivacyFile> playList = new ArrayList<>();
    private final Random random = new Random();

    public static synchronized AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    /**
     * Plays file; a non-null list replaces the play list that previous and next step through.
     */
    public void play(PrivacyFile file, List<PrivacyFile> list) {
        if (list != null) {
            playList = new ArrayList<>(list);
        }
        switchAudio(file);
    }

    /**
     * Plays file from the current play list; the track is decoded to its temp path first, as the
     * adapters do before handing a file to a viewer.
     */
    public void switchAudio(PrivacyFile file) {
        if (file == null) {
            return;
        }
        release();
        if (!file.isFilePresent()) {
            File cacheFile = new File(file.extra + file.cachePath);
            file.filePath = MediaHelper.tempFilePath(file.extra, cacheFile.getName());
        }
        if (!new File(file.filePath).exists()) {
            FileManager.getInstance().restoreFile(file.extra + file.cachePath, file.filePath);
        }
        current = file;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(file.filePath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void restart() {
        if (player != null) {
            player.start();
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void playNext() {
        step(1);
    }

    public void playPrevious() {
        step(-1);
    }

    /**
     * Play mode 0 loops the whole list, 1 repeats the current track, any other value shuffles.
     */
    private void step(int direction) {
        if (playList.isEmpty()) {
            return;
        }
        int index = indexOf(current);
        int mode = AppConfig.getInstance().getPlayMode(0);
        if (index < 0) {
            index = 0;
        } else if (mode == 0) {
            index = (index + direction + playList.size()) % playList.size();
        } else if (mode != 1) {
            index = random.nextInt(playList.size());
        }
        switchAudio(playList.get(index));
    }

    private int indexOf(PrivacyFile file) {
        for (int i = 0; file != null && i < playList.size(); i++) {
            if (TextUtils.equals(playList.get(i).path, file.path)) {
                return i;
            }
        }
        return -1;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        current = null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPlaying(String path) {
        return isPlaying() && TextUtils.equals(current.path, path);
    }

    /**
     * Files left the vault: they leave the play list, and a removed track stops.
     */
    public void onFilesRemoved(List<PrivacyFile> files) {
        if (files == null) {
            return;
        }
        for (PrivacyFile file : files) {
            int index = indexOf(file);
            if (index >= 0) {
                playList.remove(index);
            }
            if (current != null && TextUtils.equals(current.path, file.path)) {
                release();
            }
        }
    }

    public PrivacyFile getCurrent() {
        return current;
    }

    public List<PrivacyFile> getPlayList() {
        return playList;
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }
}
