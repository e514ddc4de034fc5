package com.quaviro.privacy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaviro.money_mob.InterstitialAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityExitAdTest {
    @Test
    public void leavingTheMainScreenShowsTheExitInterstitial() throws Exception {
        // The interstitial is one per process: a load left pending by an earlier test's app is
        // dropped with that app's looper, so start from none.
        Field interstitial = InterstitialAds.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        interstitial.set(null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Ads").stream()
                .anyMatch(log -> log.msg.startsWith("Interstitial shown")));
    }
}
