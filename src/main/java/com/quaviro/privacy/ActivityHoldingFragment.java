package com.quaviro.privacy;

import android.app.Activity;

import androidx.fragment.app.c_2;

public class ActivityHoldingFragment extends c_2 {

    private Activity hostActivity;

    @Override
    public void a(Activity activity) {
        // The activity is stored before the superclass call. getHostActivity returns null until a
        // has run.
        hostActivity = activity;
        super.a(activity);
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

}
