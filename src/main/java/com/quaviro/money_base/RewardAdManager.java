/*
 * Keeps a single reward ad chosen from the registry's priority-sorted ads, unless the reward_on
 * custom property is "0", and forwards show and readiness calls to it. refreshReward retries the
 * choice when none was made, then calls the ad's onPause.
 */
package com.quaviro.money_base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class RewardAdManager {
    private static RewardAdManager instance;
    private AdItem ad;

    private RewardAdManager(Context context) {
        init(context);
    }

    /**
     * Takes the first ad in sorted order whose adType is 1 or 2, otherwise the first ad; null or
     * empty input gives null.
     */
    private AdItem pickAd(List<AdItem> rewardAds) {
        if (rewardAds == null || rewardAds.isEmpty()) {
            return null;
        }
        for (AdItem ad : rewardAds) {
            if (ad.adType == 1) {
                return ad;
            }
            if (ad.adType == 2) {
                return ad;
            }
        }
        return rewardAds.get(0);
    }

    private void init(Context context) {
        // After the first successful pick the ad is kept, so reward_on is only consulted until
        // then.
        if (this.ad != null) {
            return;
        }
        List<AdItem> rewardAds = AdRegistry.getInstance(context).getAds(context);
        Collections.sort(rewardAds, new AdItem.AdPriorityComparator());
        String rewardOn = com.tencent.stat.StatConfig.getCustomProperty("reward_on", "");
        if (!TextUtils.isEmpty(rewardOn) && "0".equals(rewardOn)) {
            return;
        }
        this.ad = pickAd(rewardAds);
    }

    public static synchronized RewardAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new RewardAdManager(context);
        }
        return instance;
    }

    public void showReward(Activity activity, AdItem.AdResultListener listener) {
        if (this.ad != null) {
            this.ad.showAd(activity, listener);
        }
    }

    /**
     * Without a chosen ad, the reward is reported as not ready.
     */
    public boolean isRewardReady(Context context) {
        if (this.ad != null) {
            return this.ad.isReady(context);
        }
        return false;
    }

    public void refreshReward(Context context) {
        init(context);
        if (this.ad != null) {
            this.ad.onPause(context);
        }
    }
}
