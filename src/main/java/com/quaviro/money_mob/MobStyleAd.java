/*
 * Connects the Mobile Ads SDK to the AdItem framework by routing each hook to one of the helpers
 * here. Rewarded showing and readiness go to AppOpenAdManager, and events go to InterstitialAds.
 * In-place native ads go to NativeAdLoader, and feed requests become a banner for caller 0 or a
 * NativeAdCache lookup for the rest. Feed results reach whatever callback loadCallback holds when
 * they arrive. onPause preloads the rewarded ad and onResume preloads the interstitial.
 */
package com.quaviro.money_mob;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.money_base.AdItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * AD MOB 广告
 */

public class MobStyleAd extends AdItem {

    /**
     * Static, so the SDK is initialised once per process however many instances exist.
     */
    private static boolean sdkInitialized;
    /**
     * Only the last callback passed to showFeed is kept. A newer showFeed call redirects results
     * that are still pending to its own callback.
     */
    private AdViewsListener loadCallback;

    /**
     * Values for fields inherited from AdItem, whose meaning is defined there.
     */
    public MobStyleAd() {
        adType = 2;
        priority = 2;
        configKey = "MOB";
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void showAd(final Activity activity, AdResultListener callback) {
        super.showAd(activity, callback);
        // The rewarded ad is shown with the application context. The callback receives true only
        // once the user earns the reward.
        AppOpenAdManager.getInstance().show(activity.getApplicationContext(), callback);
    }

    @Override
    public void load(Context context) {
        super.load(context);
        if (sdkInitialized) {
            return;
        }
        // Catching Throwable keeps a failed init from escaping load. sdkInitialized then stays
        // false, so the next load tries again.
        try {
            MobileAds.initialize(context);
            sdkInitialized = true;
        } catch (Throwable throwable) {
            // initialization failures are ignored
        }
    }

    @Override
    public void notifyEvent(Context context, int from) {
        super.notifyEvent(context, from);
        InterstitialAds.show(context, from);
    }

    @Override
    public void showFeed(final Context context, final int from, AdViewsListener callback) {
        super.showFeed(context, from, callback);
        this.loadCallback = callback;
        final String adUnitId;

        // Caller 0 gets a banner instead of a native ad and returns before any cache lookup.
        if (from == 0) {
            loadBanner(context, from);
            return;
        }

        adUnitId = AdViewFactory.getAdUnitId(from);
        // A cached ad is used at most once. After it is shown, the entry is removed and a request
        // with no listener refills the cache.
        UnifiedNativeAd ad = NativeAdCache.getInstance().getCachedAd(adUnitId);
        if (ad != null) {
            notifyLoaded(AdViewFactory.createView(context, from, ad));
            NativeAdCache.getInstance().removeAd(adUnitId);
            NativeAdCache.getInstance().requestAd(context, adUnitId, null);
        } else {
            NativeAdCache.getInstance().requestAd(context, adUnitId, new NativeAdCache.AdLoadListener() {
                @Override
                public void onLoaded(UnifiedNativeAd nativeAd) {
                    // The request may finish after the screen is gone. An activity that is
                    // finishing gets no view and no callback.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }
                    notifyLoaded(AdViewFactory.createView(context, from, nativeAd));
                    NativeAdCache.getInstance().removeAd(adUnitId);
                    NativeAdCache.getInstance().requestAd(context, adUnitId, null);
                }

                @Override
                public void onFailed() {
                    // A native failure reports an empty list through notifyLoaded, while a banner
                    // failure passes null, so callbacks see both forms.
                    notifyLoaded(null);
                }
            });
        }

    }

    @Override
    public void showIn(final Context context, final ViewGroup parent, AdCallback callback) {
        super.showIn(context, parent, callback);
        // A new loader per call, so each container keeps its own callback.
        NativeAdLoader loader = new NativeAdLoader();
        loader.load(context, parent, callback);
    }

    @Override
    public boolean isReady(final Context context) {
        // Readiness reflects only the rewarded ad: it must be loaded and not within a minute of
        // the last reward.
        return AppOpenAdManager.getInstance().canShow();
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        InterstitialAds.preload(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        AppOpenAdManager.getInstance().load(context);
    }

    private void loadBanner(final Context context, int from) {
        final String adUnitId;
        AdSize adSize;
        // Only 0 and 1 map to a banner unit, and showFeed calls this only with 0.
        if (from == 1) {
            adSize = AdSize.BANNER;
            adUnitId = "ADMOB_BANNER_AD_UNIT_ID_1";
        } else if (from == 0) {
            adSize = AdSize.BANNER;
            adUnitId = "ADMOB_BANNER_AD_UNIT_ID_2";
        } else {
            adUnitId = "";
            adSize = null;
        }

        // The AdView is created here but attached nowhere. It reaches the caller as the only
        // element of the list given to loadCallback.
        final AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                List<View> views = new ArrayList<>();
                views.add(adView);
                if (loadCallback != null) {
                    loadCallback.onViews(views);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (loadCallback != null) {
                    loadCallback.onViews(null);
                }
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hands over a list whenever a callback exists; a null view gives an empty list rather than
     * null.
     */
    private void notifyLoaded(View view) {
        if (loadCallback != null) {
            List<View> views = new ArrayList<>();
            if (view != null) {
                views.add(view);
            }

            loadCallback.onViews(views);
        }
    }

}
