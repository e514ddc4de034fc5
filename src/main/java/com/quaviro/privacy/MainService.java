package com.quaviro.privacy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaviro.privacy.applock.AppMonitor;

/**
 * Started by MainApp; keeps the app lock's monitor running without the user opening its screen.
 */
public class MainService extends Service {
    /** Each startMonitor() starts another polling thread, so it runs once per process. */
    private static boolean monitorStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!monitorStarted) {
            monitorStarted = true;
            AppMonitor.getInstance().startMonitor();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
