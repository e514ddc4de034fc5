/*
 * These tests check which view FeedAdManager delivers for each feed type. loadFeed builds a fresh
 * activity, asks for the ads of one type and runs the main looper until it is idle, so the
 * delivery callbacks have fired. Each test then inspects the views that the callback collected.
 */
package com.quaviro.money_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quaviro.money_mob.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedAdManagerTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time. The
     * callback appends the delivered views to it through addAll.
     */
    private final List<View> views = new ArrayList<>();

    private void loadFeed(int type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FeedAdManager(views::addAll).loadFeedAds(activity, type);
        // The delivery is posted to the main looper, so the views arrive only once it has been
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Type 2 should give exactly one native view whose title holds the ad unit string, with a
     * content view. Its call-to-action is INVISIBLE rather than GONE, so it still takes up its
     * space.
     */
    @Test
    public void theResultFeedDeliversTheFullNativeLayoutWithTheAdHeadline() {
        loadFeed(2);
        assertEquals(1, views.size());
        UnifiedNativeAdView adView = (UnifiedNativeAdView) views.get(0);
        assertEquals("ADMOB_NATIVE_AD_UNIT_ID_2", ((TextView) adView.findViewById(R.id.title)).getText().toString());
        assertNotNull(adView.findViewById(R.id.content));
        assertEquals(View.INVISIBLE, adView.getCallToActionView().getVisibility());
    }

    /**
     * Type 0 should give a banner AdView whose first child is a TextView holding the banner unit
     * string.
     */
    @Test
    public void theAppLockListGetsABanner() {
        loadFeed(0);
        assertEquals(1, views.size());
        AdView banner = (AdView) views.get(0);
        assertEquals("ADMOB_BANNER_AD_UNIT_ID_2", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    /**
     * Type 1 should give a native view built from a layout that has no content view.
     */
    @Test
    public void theUnlockScreenGetsTheSingleImageLayout() {
        loadFeed(1);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) views.get(0);
        assertEquals("ADMOB_NATIVE_AD_UNIT_ID_1", ((TextView) adView.findViewById(R.id.title)).getText().toString());
        assertTrue(adView.findViewById(R.id.content) == null);
    }
}
