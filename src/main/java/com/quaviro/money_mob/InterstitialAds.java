/*
 * Holds one static interstitial ad built on the application context, loads it ahead of time and
 * shows it when an event arrives. preload creates the ad once and then starts a load unless one is
 * loaded or already in flight. Closing the ad calls preload again so the next one is ready.
 */
package com.quaviro.money_mob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AD MOB 插屏广告
 */

public class InterstitialAds {

    private static InterstitialAd interstitial;

    public static void preload(Context context) {
        if (interstitial == null) {
            // The application context is used so the static ad does not keep an activity alive.
            final Context appContext = context.getApplicationContext();
            interstitial = new InterstitialAd(appContext);
            interstitial.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    preload(appContext);
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }
            });
        }

        if (interstitial.isLoaded() || interstitial.isLoading()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Caller 3 never shows an interstitial. If none is loaded the call only starts a load, so the
     * first event can show nothing.
     */
    public static void show(Context context, int from) {
        if (from == 3) {
            return;
        }

        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            preload(context);
        }
    }
}
