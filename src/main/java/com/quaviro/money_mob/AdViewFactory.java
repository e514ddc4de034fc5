/*
 * Builds native ad views from a loaded UnifiedNativeAd and picks which native ad unit string a
 * caller should request. createView chooses one of two inflated layouts by the scene number and
 * fills the layout's child views from the ad's assets. It registers each asset view with the
 * UnifiedNativeAdView and then hands the ad to that view. getAdUnitId maps caller numbers to one
 * of two unit strings. Every scene that createView renders in the full layout also maps to the
 * second string.
 */
package com.quaviro.money_mob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.privacy.util.DensityUtils;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdViewFactory {

    /**
     * Scenes 9, 6, 5 and 2 get the full layout with body, call to action and icon. Any other
     * value, including 0, falls back to the headline-and-image layout. For example, scene 9 goes
     * to createFullView and scene 1 goes to createSingleImageView.
     */
    public static View createView(Context context, int scene, UnifiedNativeAd ad) {
        if (scene == 9 || scene == 6
                || scene == 5 || scene == 2) {
            return createFullView(context, ad);
        }

        return createSingleImageView(context, ad);
    }

    private static UnifiedNativeAdView createSingleImageView(Context context, UnifiedNativeAd ad) {
        // The context must be an Activity, because the layout inflater is taken from it; an
        // application context would fail the cast. Inflating with a null parent leaves the layout
        // params to whoever adds the view.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).
                getLayoutInflater().inflate(R.layout.single_img_mob, null);
        adView.setBackgroundColor(Color.WHITE);
        // Registering each asset view with the ad view is how the ads SDK ties clicks and
        // impressions on that view to the ad.
        adView.setImageView(adView.findViewById(R.id.image_view));
        adView.setHeadlineView(adView.findViewById(R.id.title));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        // Only the first image of the ad is shown. With no images, the image view is GONE so it
        // takes no space.
        if (ad.getImages() != null && !ad.getImages().isEmpty()) {
            ((ImageView) adView.getImageView()).
                    setImageDrawable(ad.getImages().get(0).getDrawable());
            adView.getImageView().setVisibility(View.VISIBLE);
        } else {
            adView.getImageView().setVisibility(View.GONE);
        }

        // setNativeAd runs last, after every asset view is registered and filled.
        adView.setNativeAd(ad);

        return adView;
    }

    private static UnifiedNativeAdView createFullView(Context context, UnifiedNativeAd ad) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView)
                ((Activity) context).getLayoutInflater().inflate(R.layout.money_mob, null);
        adView.setBackgroundColor(Color.WHITE);
        // Adds 10 dp of padding on every side, converted to pixels for the device density.
        adView.setPadding(DensityUtils.dpToPx(context, 10.0F),
                DensityUtils.dpToPx(context, 10.0F),
                DensityUtils.dpToPx(context, 10.0F),
                DensityUtils.dpToPx(context, 10.0F));

        adView.setImageView(adView.findViewById(R.id.image_view));
        adView.setHeadlineView(adView.findViewById(R.id.title));
        adView.setBodyView(adView.findViewById(R.id.content));
        adView.setCallToActionView(adView.findViewById(R.id.cta));
        adView.setIconView(adView.findViewById(R.id.icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        if (ad.getImages() != null && !ad.getImages().isEmpty()) {
            ((ImageView) adView.getImageView()).
                    setImageDrawable(ad.getImages().get(0).getDrawable());
            adView.getImageView().setVisibility(View.VISIBLE);
        } else {
            adView.getImageView().setVisibility(View.GONE);
        }

        // A missing body or call to action is made INVISIBLE rather than GONE, so its space is
        // kept and the views around it do not shift. A missing icon, by contrast, is GONE.
        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }

        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);
        return adView;
    }

    /**
     * Callers 9, 6, 5, 2, 0 and 8 get the second native unit string and every other value gets the
     * first. For example, from 0 gives "..._2" and from 1 gives "..._1".
     */
    public static String getAdUnitId(int from) {
        if (from == 9
                || from == 6
                || from == 5
                || from == 2
                || from == 0
                || from == 8) {
            return "ADMOB_NATIVE_AD_UNIT_ID_2";
        } else {
            return "ADMOB_NATIVE_AD_UNIT_ID_1";
        }
    }
}
