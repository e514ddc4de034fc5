package com.quaviro.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.quaviro.privacy.util.MediaHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The host's part for the vault tests: an SD card with files on it, and time for the work. */
public final class VaultHost {
    private VaultHost() {
    }

    /** Mounts a new empty directory as the device's SD card (real data mode) and returns it. */
    public static File mount() throws IOException {
        File dir = Files.createTempDirectory("sdcard").toFile().getAbsoluteFile();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", dir, "sdcard", UserHandle.getUserHandleForUid(0), "mounted").build());
        MainApp.enabled = true;
        // What MainApp.onCreate does when the app starts with the card in.
        MediaHelper.ensureBoxDirectories();
        return dir;
    }

    /** A file of size bytes (0, 1, 2, ... mod 251) at path, as a user's photo or document. */
    public static byte[] write(File file, int size) throws IOException {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i % 251);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    /** Runs the main looper until done holds (the app's work runs on its own threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The device's media index, as the host's part: a provider that only answers queries. */
    public abstract static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
