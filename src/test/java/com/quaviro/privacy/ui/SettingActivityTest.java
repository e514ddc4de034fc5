/*
 * Checks two rows of SettingActivity against Robolectric's fingerprint setup. With the shadow
 * package manager reporting no fingerprint feature, the fingerprint row is hidden while the
 * intruder switch toggles the AppConfig flag. With feature and hardware faked, switching
 * fingerprint on without an enrolled finger leaves the switch off and starts an activity in the
 * system settings package. FreshState.reset runs before and after each test so the AppConfig flag
 * starts false.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;

import com.quaviro.privacy.FreshState;
import com.quaviro.privacy.R;
import com.quaviro.privacy.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The settings screen: intruder capture and fingerprint unlock. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    @After
    public void fresh() throws Exception {
        FreshState.reset();
    }

    @Test
    public void intruderSwitchAndNoFingerprintHardware() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.fingerprint_item).getVisibility());
        assertFalse(AppConfig.getInstance().isIntruderCaptureEnabled());
        // One click turns the stored flag on, so the switch writes straight through to AppConfig.
        activity.findViewById(R.id.thief_switch).performClick();
        assertTrue(AppConfig.getInstance().isIntruderCaptureEnabled());
    }

    @Test
    public void fingerprintWithoutFingerOpensSystemSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        // The feature and the hardware are faked before setup, so the row exists when the screen
        // is built.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton fingerprint = activity.findViewById(R.id.fingerprint_switch);
        fingerprint.performClick();
        assertFalse(fingerprint.isChecked());
        assertEquals("com.android.settings",
                shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
