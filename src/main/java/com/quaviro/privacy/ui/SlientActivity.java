package com.quaviro.privacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes an intruder photo with the front camera, without a preview on screen, and finishes at
 * once. The photo goes to getExternalFilesDir("thief") as "<time>@<app label>", the name
 * ThiefActivity splits at '@'.
 */
public class SlientActivity extends Activity {

    /**
     * from: 1 the vault's lock screen, 0 the app lock's; label: the locked app, "" for the vault.
     */
    public static void start(Context context, int from, String label) {
        Intent intent = new Intent(context, SlientActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("label", label);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String label = getIntent().getStringExtra("label");
        takePicture(new File(getExternalFilesDir("thief"), new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date()) + "@" + (label == null ? "" : label)));
        finish();
    }

    private static void takePicture(final File file) {
        Camera camera = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                    break;
                }
            }
            if (camera == null) {
                return;
            }
            // The preview goes to a texture that is never drawn.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.enableShutterSound(false);
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    c.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
        }
    }
}
