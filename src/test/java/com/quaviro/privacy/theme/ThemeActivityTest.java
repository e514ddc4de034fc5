/*
 * Checks that tapping a theme image in ThemeActivity stores index 2 in AppConfig, marks that image
 * selected and paints theme_layout with AppConfig's theme colour. Going back then has to post a
 * SettingsChangedEvent on the default EventBus, which this test object receives through
 * onSettingsChanged.
 */
package com.quaviro.privacy.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import com.quaviro.privacy.R;
import com.quaviro.privacy.event.SettingsChangedEvent;
import com.quaviro.privacy.util.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    private boolean settingsChanged;

    @Subscribe
    public void onSettingsChanged(SettingsChangedEvent event) {
        settingsChanged = true;
    }

    @Test
    public void aThemeChoiceChangesTheThemeColour() {
        // Starts from index 0, so the change to 2 can only come from the click.
        AppConfig.getInstance().setThemeIndex(0);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        activity.findViewById(R.id.theme_image_two).performClick();

        assertEquals(2, AppConfig.getInstance().getThemeIndex());
        assertTrue(activity.findViewById(R.id.theme_image_two).isSelected());
        int colour = ((ColorDrawable) activity.findViewById(R.id.theme_layout).getBackground()).getColor();
        assertEquals(AppConfig.getInstance().getThemeColor(), colour);
        // The ARGB value expected for theme index 2.
        assertEquals(0xffe91e63, colour);

        // The test is registered only around onClickBack, so the event caught is the one the back
        // action posts. Unregistering in finally keeps a failure from leaving it subscribed.
        EventBus.getDefault().register(this);
        try {
            activity.onClickBack(null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(settingsChanged);
    }
}
