package com.quaviro.privacy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainApp; keeps the app lock's monitor running without the user opening its screen.
 */
public class MainService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
