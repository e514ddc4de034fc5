/*
 * Opens an activity whose window is shrunk to 1dp by 1dp and anchored to the bottom-right corner,
 * and that finishes on the first touch release or cancel it receives. start works from a
 * non-activity context by adding FLAG_ACTIVITY_NEW_TASK. onCreate records the new object in
 * instance, and onDestroy clears that field only while it still points to the activity being
 * destroyed.
 */
package com.quaviro.privacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quaviro.privacy.util.DensityUtils;

/**
 * A 1dp-by-1dp window in the bottom-right corner that closes itself on the first touch release or
 * cancel. instance holds the most recently created one until it is destroyed.
 */
public class ScreenActivity extends Activity {
    public static ScreenActivity instance;

    public static void start(Context context) {
        Intent intent = new Intent(context, ScreenActivity.class);
        // Starting an activity from a context that isn't an activity requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Both sides are converted from 1dp, so the window's pixel size follows the screen
        // density.
        layoutParams.height = DensityUtils.dpToPx(this, 1.0F);
        layoutParams.width = DensityUtils.dpToPx(this, 1.0F);
        window.setAttributes(layoutParams);
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                }
                // Returning false leaves the event unconsumed, so the window still handles it
                // normally after finish is requested.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a newer ScreenActivity has already replaced the field, it is left alone, so only the
        // activity that owns the reference clears it.
        if (instance == this) {
            instance = null;
        }
    }
}
