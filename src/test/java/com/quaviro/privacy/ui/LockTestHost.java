package com.quaviro.privacy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;

import com.quaviro.privacy.FreshState;
import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.util.StoragePaths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;

/**
 * The host's part for the lock-screen tests: a mounted SD card, the granted permissions, a fresh
 * start of the password store (as after a restart of the app), and the user's finger.
 */
public final class LockTestHost {
    private LockTestHost() {
    }

    /** Mounts dir as the device's SD card and grants what the lock screen asks for. */
    public static void mount(File dir) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", dir, "sdcard", UserHandle.getUserHandleForUid(0), "mounted").build());
        StoragePaths.getInstance().refresh(true);
        MainApp.enabled = true;
        restartStore();
    }

    /** Drops the in-memory password store, so the next use loads it from the card. */
    public static void restartStore() {
        FreshState.clear(PasswordStore.class);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws a pattern through the cells given by index (row * 3 + column) and lifts the finger. */
    public static void draw(View grid, int... cells) {
        float w = grid.getWidth() / 3f, h = grid.getHeight() / 3f;
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = w * (cells[i] % 3 + 0.5f);
            y = h * (cells[i] / 3 + 0.5f);
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }
}
