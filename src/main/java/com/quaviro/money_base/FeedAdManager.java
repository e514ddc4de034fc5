/*
 * Loads feed ad views by trying registered ads one at a time in priority order, and offers static
 * shortcuts to the reward, splash and dialog managers. loadFeedAds fetches fresh ads, overrides
 * their priorities from a per-type JSON custom property, sorts them and starts with the first.
 * When an ad delivers no views, showNext moves on to the next one. Views reach the listener given
 * to the constructor, and the view and release calls go to whichever ad is current.
 */
package com.quaviro.money_base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FeedAdManager {
    private int adType;
    private Context context;
    private AdItem currentAd;
    private List<AdItem> ads;
    private AdItem.AdViewsListener listener;

    public FeedAdManager(AdItem.AdViewsListener listener) {
        this.listener = listener;
    }

    /**
     * The adType picks the custom property name, so 4 reads "main" and 6 reads "pic_f", while
     * other types leave priorities unchanged. A property of {"k":3} gives priority 3 to each ad
     * whose configKey is k, and ads absent from the JSON keep their own value. Malformed JSON is
     * logged and ignored.
     */
    private void loadConfig(int adType, List<AdItem> ads) {
        if (ads != null && !ads.isEmpty()) {
            String adConfig = "";
            if (adType == 4) {
                adConfig = "main";
            } else if (adType == 10) {
                adConfig = "video_p";
            } else if (adType == 12) {
                adConfig = "book_d";
            } else if (adType == 5) {
                adConfig = "video_f";
            } else if (adType == 6) {
                adConfig = "pic_f";
            } else if (adType == 2) {
                adConfig = "result";
            }
            if (TextUtils.isEmpty(adConfig)) {
                return;
            }
            String priorityConfig = com.tencent.stat.StatConfig.getCustomProperty(adConfig, "");
            if (TextUtils.isEmpty(priorityConfig)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(priorityConfig);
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

    public static void showRewardAd(Activity activity, AdItem.AdResultListener listener) {
        RewardAdManager.getInstance(activity).showReward(activity, listener);
    }

    public static void showSplash(Context context, ViewGroup container, AdItem.AdCallback callback) {
        new SplashAdSequencer(context, container, callback).load();
    }

    public static boolean isRewardReady(Context context) {
        return RewardAdManager.getInstance(context).isRewardReady(context);
    }

    private void loadFeed() {
        // The feed type is passed to showFeed as its position argument.
        this.currentAd.showFeed(this.context, this.adType, new AdItem.AdViewsListener() {
            @Override
            public void onViews(List<View> views) {
                // A null or empty result counts as a failure and moves on to the next ad. If the
                // last ad also fails, the listener is never called.
                if (views == null || views.isEmpty()) {
                    showNext();
                    return;
                }
                if (listener != null) {
                    listener.onViews(views);
                }
            }
        });
    }

    public static void showDialog(Context context) {
        DialogAdManager.getInstance(context).showDialog(context);
    }

    public static void showDialogAt(Context context, int position) {
        DialogAdManager.getInstance(context).showDialogAt(context, position);
    }

    /**
     * Does nothing once the Activity is finishing. With no current ad it starts at index 0, and
     * otherwise it takes the ad after the current one. For example, with three ads and the current
     * ad at index 2, the chain ends here.
     */
    private void showNext() {
        AdItem ad;
        if (this.context != null && (this.context instanceof Activity) && ((Activity) this.context).isFinishing()) {
            return;
        }
        if (this.currentAd == null) {
            ad = this.ads.get(0);
        } else {
            int index = this.ads.indexOf(this.currentAd);
            if (index >= this.ads.size() - 1) {
                return;
            }
            ad = this.ads.get(1 + index);
        }
        this.currentAd = ad;
        loadFeed();
    }

    public static void refreshReward(Context context) {
        RewardAdManager.getInstance(context).refreshReward(context);
    }

    /**
     * Always returns null, because views are delivered later through the listener.
     */
    public List<View> loadFeedAds(Context context, int type) {
        this.adType = type;
        this.context = context;
        this.ads = AdRegistry.getInstance(context).getAds(context);
        loadConfig(this.adType, this.ads);
        Collections.sort(this.ads, new AdItem.AdPriorityComparator());
        if (this.ads == null || this.ads.isEmpty()) {
            return null;
        }
        showNext();
        return null;
    }

    public void release() {
        if (this.currentAd != null) {
            this.currentAd.release();
        }
    }

    public void onViewAttached(View view) {
        if (this.currentAd != null) {
            this.currentAd.onViewAttached(view);
        }
    }

    public void onViewDetached(View view) {
        if (this.currentAd != null) {
            this.currentAd.onViewDetached(view);
        }
    }
}
