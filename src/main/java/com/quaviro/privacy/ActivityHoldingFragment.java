package com.quaviro.privacy;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class ActivityHoldingFragment extends Fragment {

    private Activity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        // The activity is stored before the superclass call. getHostActivity returns null until
        // onAttach has run.
        hostActivity = activity;
        super.onAttach(activity);
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

}
