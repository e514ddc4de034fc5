/*
 * Drives audio playback from a started service that is controlled only by intents. Each static
 * helper builds an explicit intent to this service with an action string and any extras, then
 * calls startService. onStartCommand reads that action back and forwards it to the
 * AudioPlayManager singleton, which holds the playback state across calls. The action strings and
 * extra keys written by the helpers must match the ones read in onStartCommand. The system
 * delivers intents to onStartCommand one at a time on the main thread, so commands reach the
 * manager in the order they were sent.
 */
package com.quaviro.privacy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.util.AudioPlayManager;

import java.util.ArrayList;

public class AudioPlayService extends Service {
    public AudioPlayService() {
    }

    /**
     * Sends the "next" action, which moves the manager to the following item in its current play
     * list.
     */
    public static void playNext(Context ctx) {
        Intent intent = new Intent(ctx, AudioPlayService.class);
        intent.setAction("next");
        ctx.startService(intent);
    }

    /**
     * The position goes unchanged into AudioPlayManager.seekTo, so it must use the unit that
     * method expects.
     */
    public static void seekTo(Context ctx, int pos) {
        Intent intent = new Intent(ctx, AudioPlayService.class);
        intent.setAction("progress");
        intent.putExtra("progress", pos);
        ctx.startService(intent);
    }

    /***
     * 切换音乐
     * @param file
     */
    public static void switchAudio(Context ctx,PrivacyFile file){
        // Only the single file is sent here, so the play list given to an earlier startPlay call
        // stays as it was.
        Intent intent = new Intent(ctx, AudioPlayService.class);
        intent.setAction("switch_audio");
        intent.putExtra("privacyTable",file);
        ctx.startService(intent);
    }

    /***
     * 开始播放音乐
     * @param ctx
     * @param play 当前播放项
     * @param playList 播放列表 用于实现连续播放
     */
    public static void startPlay(Context ctx, PrivacyFile play, ArrayList<PrivacyFile> playList) {
        // The item and the list travel as serializable extras, so PrivacyFile and every element of
        // the list must be serializable.
        Intent intent = new Intent(ctx, AudioPlayService.class);
        intent.setAction("play");
        intent.putExtra("privacyTable", play);
        intent.putExtra("privacyTables", playList);
        ctx.startService(intent);
    }

    /***
     * 暂停播放音乐
     * @param ctx
     */
    public static void pause(Context ctx) {
        Intent intent = new Intent(ctx, AudioPlayService.class);
        intent.setAction("pause");
        ctx.startService(intent);
    }

    public static void playPrevious(Context ctx) {
        Intent intent = new Intent(ctx, AudioPlayService.class);
        intent.setAction("pre");
        ctx.startService(intent);
    }

    public static void restart(Context ctx) {
        Intent intent = new Intent(ctx, AudioPlayService.class);
        intent.setAction("restart");
        ctx.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so no client can bind; all control goes through the start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service after killing it;
        // returning START_STICKY keeps it restartable without acting on anything.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return START_STICKY;
        }
        PrivacyFile file = null;
        ArrayList<PrivacyFile> playList = null;
        // Actions are matched exactly; an unknown action matches no branch, and nothing is
        // forwarded to the manager.
        if (intent.getAction().equals("play")) {
            // Either extra can be null when absent, and the nulls are passed on to play as they
            // are.
            file=(PrivacyFile) intent.getSerializableExtra("privacyTable");
            playList=(ArrayList<PrivacyFile>) intent.getSerializableExtra("privacyTables");
            AudioPlayManager.getInstance().play(file,playList);
        }else if (intent.getAction().equals("pause")) {
            AudioPlayManager.getInstance().pause();
        } else if (intent.getAction().equals("restart")) {
            AudioPlayManager.getInstance().restart();
        } else if (intent.getAction().equals("progress")) {
            // A missing extra gives 0, which seeks to the start.
            int progress = intent.getIntExtra("progress", 0);
            AudioPlayManager.getInstance().seekTo(progress);

        } else if (intent.getAction().equals("pre")) {
            AudioPlayManager.getInstance().playPrevious();
        } else if (intent.getAction().equals("next")) {

            AudioPlayManager.getInstance().playNext();
        } else if(intent.getAction().equals("switch_audio")){
            file=(PrivacyFile) intent.getSerializableExtra("privacyTable");
            AudioPlayManager.getInstance().switchAudio(file);
        }else if(intent.getAction().equals("release")){
            // No static helper in this class sends "release", so it reaches the service only from
            // an intent built elsewhere.
            AudioPlayManager.getInstance().release();
        }
        // The base class returns its default start mode for every handled action.
        return super.onStartCommand(intent, flags, startId);
    }
}
