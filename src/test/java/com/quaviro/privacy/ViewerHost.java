package com.quaviro.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.manager.AppLockTableUpgrader;
import com.quaviro.privacy.service.AudioPlayService;
import com.quaviro.privacy.util.MediaHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the viewer tests: files the user hid in the vault (through the vault's own
 * manager, after the box folders are made as unlocking makes them), intents delivered to the
 * audio service, and a laid-out list to tap.
 */
public final class ViewerHost {
    private ViewerHost() {
    }

    /** What every file hide() writes holds: 3000 bytes, so the scrambled head is not all of it. */
    public static byte[] content() {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    /** Writes one file per name under root/dir and hides them all, as type, in folder "0". */
    public static List<String> hide(File root, String dir, int type, String... names) throws Exception {
        MediaHelper.ensureBoxDirectories();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(root, dir + "/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content());
            paths.add(file.getPath());
        }
        final List<List<PrivacyFile>> done = new ArrayList<>();
        AppLockTableUpgrader.getInstance().importFiles(paths, new AppLockTableUpgrader.OperationCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onImported(List<PrivacyFile> results) {
                done.add(results);
            }

            @Override
            public void onDeleted(List<PrivacyFile> results) {
            }

            @Override
            public void onRestored(List<PrivacyFile> results) {
            }
        }, type, "0");
        VaultHost.await(() -> !done.isEmpty());
        return paths;
    }

    /** Delivers the intents the app sent to AudioPlayService, as Android does. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Row i of a list on screen. */
    public static View row(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }
}
