/*
 * Settings screen with two switches, fingerprint unlock and intruder capture, both stored in
 * AppConfig. Every time the screen shows, onResume rebuilds the switches from the fingerprint
 * status and the stored flags. The click listeners write a switch's new state back when it is
 * tapped. A fingerprint tap is honoured only when a finger is enrolled. Otherwise the switch is
 * reset to off and the system fingerprint settings open, and onResume rereads the status on
 * return.
 */
package com.quaviro.privacy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.FingerprintUtils;

/**
 * Shows app_lock_setting_activity: fingerprint unlock and intruder capture.
 */
public class SettingActivity extends BaseActivity {
    /**
     * The whole fingerprint row, hidden when the status says fingerprint is unavailable.
     */
    private View fingerprintItem;
    private CompoundButton fingerprintSwitch;
    /**
     * Hint shown only while the hardware exists but no finger is enrolled.
     */
    private TextView fingerprintDesc;
    private CompoundButton thiefSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_setting_activity);
        fingerprintItem = findViewById(R.id.fingerprint_item);
        fingerprintSwitch = findViewById(R.id.fingerprint_switch);
        fingerprintDesc = findViewById(R.id.fingerprint_desc);
        thiefSwitch = findViewById(R.id.thief_switch);
        // Uses click listeners rather than check-change listeners, so the setChecked calls in
        // onResume and in the else branch do not write back to AppConfig.
        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an enrolled finger the switch stays off and the system page opens.
                if (FingerprintUtils.getStatus(SettingActivity.this) == FingerprintUtils.STATE_ENROLLED) {
                    // isChecked already holds the toggled state at click time, so the new value is
                    // stored as is.
                    AppConfig.getInstance().setFingerprintEnabled(fingerprintSwitch.isChecked());
                } else {
                    fingerprintSwitch.setChecked(false);
                    FingerprintUtils.openFingerprintSettings(SettingActivity.this);
                }
            }
        });
        thiefSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance().setThiefEnabled(thiefSwitch.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on return, as a finger may have been enrolled in the system settings.
        int status = FingerprintUtils.getStatus(this);
        // Three statuses drive the row: unavailable hides it, not enrolled shows it with the hint,
        // and enrolled shows it without the hint.
        fingerprintItem.setVisibility(status == FingerprintUtils.STATE_UNAVAILABLE ? View.GONE : View.VISIBLE);
        fingerprintDesc.setVisibility(status == FingerprintUtils.STATE_NOT_ENROLLED ? View.VISIBLE : View.GONE);
        // The switch shows as on only when a finger is enrolled and the stored flag is true.
        // Because that flag defaults to true, a newly enrolled finger appears enabled unless the
        // user turned it off before.
        fingerprintSwitch.setChecked(status == FingerprintUtils.STATE_ENROLLED && AppConfig.getInstance().isFingerprintEnabled());
        // Reads the same thief_enabled key that setThiefEnabled writes.
        thiefSwitch.setChecked(AppConfig.getInstance().isIntruderCaptureEnabled());
    }

    public void onClickBack(View view) {
        finish();
    }
}
