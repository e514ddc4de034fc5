/*
 * Checks that picking the calculator disguise, with no rewarded ad present, switches the launcher
 * entry at once: the option is selected, FakeCalculator is enabled and PasswordActivity is
 * disabled.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.quaviro.privacy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FakeSetActivityAdTest {
    @Test
    public void withNoRewardedAdTheDisguiseSwitchesAtOnce() {
        FakeSetActivity activity = Robolectric.buildActivity(FakeSetActivity.class).setup().get();
        // Runs startup tasks posted to the main looper, so the click hits the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View calculator = activity.findViewById(R.id.fake_calculator);
        calculator.performClick();

        // The component states are read back from the package manager, where the switch is
        // recorded.
        PackageManager pm = activity.getPackageManager();
        assertTrue(calculator.isSelected());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(activity, FakeCalculator.class)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(activity, PasswordActivity.class)));
    }
}
