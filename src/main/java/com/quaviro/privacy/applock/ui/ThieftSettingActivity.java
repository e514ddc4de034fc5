package com.quaviro.privacy.applock.ui;

import android.os.Bundle;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;

/**
 * Shows app_lock_setting_activity with no further setup in this class.
 */
public class ThieftSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_setting_activity);
    }
}
