/*
 * Shows a splash ad in a container by trying registered ads in priority order until one finishes.
 * load records the start time, fetches fresh ads, overrides their priorities from the splash
 * custom property and sorts them. showNext then shows the next ad, whose onSkip moves along the
 * chain and whose onFinish reports to the caller. The chain stops when the list runs out, the
 * Activity is finishing, or more than 3000 ms have passed since load.
 */
package com.quaviro.money_base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SplashAdSequencer {
    private AdItem.AdCallback callback;
    private Context context;
    private ViewGroup container;
    private AdItem current;
    private long startTime;
    private List<AdItem> ads = null;

    public SplashAdSequencer(Context context, ViewGroup container, AdItem.AdCallback callback) {
        this.context = context;
        this.container = container;
        this.callback = callback;
    }

    /**
     * Uses the same JSON scheme as the feed config: an entry {"k":2} gives the ad whose configKey
     * is k priority 2. Ads not listed keep their own value, and bad JSON is logged and ignored.
     */
    private void loadSplashConfig(List<AdItem> ads) {
        if (ads != null && !ads.isEmpty()) {
            String splash = com.tencent.stat.StatConfig.getCustomProperty("splash", "");
            if (TextUtils.isEmpty(splash)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(splash);
                for (AdItem ad : ads) {
                    if (!jsonObject.isNull(ad.configKey)) {
                        ad.priority = jsonObject.optInt(ad.configKey);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void showAd() {
        // onSkip moves on to the next ad, and is forwarded to the caller when none is shown. onFinish
        // ends the chain and is forwarded to the caller.
        this.current.showIn(this.context, this.container, new AdItem.AdCallback() {
            @Override
            public void onFinish(boolean hasskip) {
                if (callback != null) {
                    callback.onFinish(hasskip);
                }
            }

            @Override
            public void onSkip() {
                if (!showNext() && callback != null) {
                    callback.onSkip();
                }
            }
        });
    }

    // Falls through to the next ad in priority order, giving up after 3 seconds.
    private boolean showNext() {
        AdItem ad;
        if (this.context != null && (this.context instanceof Activity) && ((Activity) this.context).isFinishing()) {
            return false;
        }
        // startTime comes from load, so an ad that skips 3500 ms after load ends the chain and the
        // caller gets onSkip.
        if (System.currentTimeMillis() - this.startTime > 3000L) {
            return false;
        }
        if (this.current == null) {
            ad = this.ads.get(0);
        } else {
            int index = this.ads.indexOf(this.current);
            if (index >= this.ads.size() - 1) {
                return false;
            }
            ad = this.ads.get(1 + index);
        }
        this.current = ad;
        showAd();
        // Returning true means an ad was handed to showIn, which keeps the caller's onSkip from
        // firing.
        return true;
    }

    public void load() {
        this.startTime = System.currentTimeMillis();
        this.ads = AdRegistry.getInstance(this.context).getAds(this.context);
        loadSplashConfig(this.ads);
        Collections.sort(this.ads, new AdItem.AdPriorityComparator());
        if (this.ads != null && !this.ads.isEmpty()) {
            showNext();
        }
    }
}
