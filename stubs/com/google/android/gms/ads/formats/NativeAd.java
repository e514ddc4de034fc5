/*
 * Stand-in for the Google Mobile Ads SDK (pre-20 API), which no registry serves here: only the
 * members the app calls. No network: banner and native requests load a plain ad whose text is the
 * ad unit id, an interstitial loads and closes as soon as it is shown, a rewarded ad never fills.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
