/*
 * Stand-in for the Google Mobile Ads SDK (pre-20 API), which no registry serves here: only the
 * members the app calls. No network: banner and native requests load a plain ad whose text is the
 * ad unit id, an interstitial loads and closes as soon as it is shown, a rewarded ad never fills.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** Never fills: a load always fails with no fill, so nothing is loaded or shown. */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
