/*
 * Stand-in for the Google Mobile Ads SDK (pre-20 API), which no registry serves here: only the
 * members the app calls. No network: banner and native requests load a plain ad whose text is the
 * ad unit id, an interstitial loads and closes as soon as it is shown, a rewarded ad never fills.
 */
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

/** A plain ad: its headline is the ad unit id; no images, body, call to action or icon. */
public class UnifiedNativeAd {
    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return new ArrayList<>();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
