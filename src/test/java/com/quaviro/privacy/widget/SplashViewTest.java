/*
 * Checks that SplashView, whether inflated in PasswordActivity or built in code, shows its ad and
 * then ends with exactly one ProtectEvent on the default EventBus once the main looper's clock
 * moves on. The test class subscribes itself to collect those events and unregisters after each
 * test. The bundled AdLoader posts its native ad to the main looper with the ad unit id as
 * headline, which is how the first test recognizes the ad.
 */
package com.quaviro.privacy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quaviro.privacy.FreshState;
import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.event.ProtectEvent;
import com.quaviro.privacy.ui.PasswordActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {
    /**
     * Filled by onProtect; with no thread mode given, EventBus delivers on the posting thread, so
     * the list can be read right after idling the looper.
     */
    private final List<ProtectEvent> events = new ArrayList<>();

    @Subscribe
    public void onProtect(ProtectEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide; without this, this instance would stay subscribed and
        // collect events from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theSplashOverTheLockScreenShowsTheAdThenEndsWithProtectEvent() throws Exception {
        FreshState.reset(); // no splash ad shown yet this hour
        VaultHost.mount(); // the card is in, else the lock screen closes at once
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EventBus.getDefault().register(this);
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        SplashView splash = activity.findViewById(R.id.splash);
        // Runs the load that AdLoader posted, so the native ad is in place before its headline is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView headline = splash.findViewById(R.id.splash_container).findViewById(R.id.title);
        assertEquals("ADMOB_NATIVE_AD_UNIT_ID_2", headline.getText().toString());
        // Nothing has been posted yet, since the splash has not ended.
        assertTrue(events.isEmpty());
        // Moves the main looper's clock seven seconds, running the delayed callbacks that end the
        // splash and hide the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, events.size());
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void aSplashMadeInCodeEndsWithProtectEvent() {
        FreshState.reset();
        EventBus.getDefault().register(this);
        // A plain Activity is used, so this case does not depend on PasswordActivity's layout; the
        // splash is started by calling startSplash.
        SplashView splash = new SplashView(Robolectric.buildActivity(Activity.class).setup().get());
        splash.startSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, events.size());
    }
}
