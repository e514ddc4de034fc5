/*
 * Shows a native ad in a caller's container, using scene 9 for both the ad unit and the full
 * layout. loadAndShow uses a fresh cached ad if there is one, otherwise it requests one and
 * renders it when it arrives. Either way the used ad is removed from the cache and a request with
 * no listener refills it. The AdCallback given to load gets onFinish(true) after display, or
 * onSkip on failure.
 */
package com.quaviro.money_mob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.money_base.AdItem;
import com.quaviro.privacy.util.DensityUtils;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdLoader {

    /**
     * Set by load before loadAndShow runs. Calling loadAndShow directly leaves it null, so no
     * result is reported.
     */
    private AdItem.AdCallback callback;

    public void load(Context context, ViewGroup parent, AdItem.AdCallback callback) {
        this.callback = callback;
        loadAndShow(context, parent);
    }

    private void displayView(Context context, ViewGroup parent, View view) {
        // Wraps the content, centres it in the container and adds 20 dp side margins. These are
        // FrameLayout params, so gravity and margins apply as set when parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = DensityUtils.dpToPx(context, 20.0F);
        layoutParams.rightMargin = DensityUtils.dpToPx(context, 20.0F);

        // Clears the container first, so repeated loads show one ad rather than a stack.
        parent.removeAllViews();
        parent.addView(view, layoutParams);
    }

    public void loadAndShow(final Context context, final ViewGroup parent) {
        final String adUnitId = AdViewFactory.getAdUnitId(9);
        UnifiedNativeAd ad = NativeAdCache.getInstance().getCachedAd(adUnitId);
        if (ad != null) {
            displayView(context, parent, AdViewFactory.createView(context, 9, ad));
            if (callback != null) {
                callback.onFinish(true);
            }
            NativeAdCache.getInstance().removeAd(adUnitId);
            NativeAdCache.getInstance().requestAd(context, adUnitId, null);
        } else {
            NativeAdCache.getInstance().requestAd(context, adUnitId, new NativeAdCache.AdLoadListener() {
                @Override
                public void onLoaded(UnifiedNativeAd nativeAd) {
                    // Late results are dropped when the activity is finishing or the container is
                    // GONE. The ad stays in the cache and no callback fires.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }
                    if (parent != null && parent.getVisibility() == View.GONE) {
                        return;
                    }
                    displayView(context, parent, AdViewFactory.createView(context, 9, nativeAd));
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                    NativeAdCache.getInstance().removeAd(adUnitId);
                    NativeAdCache.getInstance().requestAd(context, adUnitId, null);
                }

                @Override
                public void onFailed() {
                    // Only a failed request reports onSkip; a dropped late result reports nothing.
                    if (callback != null) {
                        callback.onSkip();
                    }
                }
            });
        }
    }
}
