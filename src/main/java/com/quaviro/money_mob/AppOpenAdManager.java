/*
 * Keeps one process-wide rewarded video ad preloaded and shows it on demand, reporting success to
 * the caller once the user earns the reward. load replaces the ad only when it has been shown, is
 * missing, is not loaded, or was loaded 30 or more minutes ago. Its listener records lastLoadTime
 * when loading completes. show swaps in a listener whose onRewarded marks the ad shown, starts a
 * new load and stamps lastShowTime. canShow uses that stamp to hold off for one minute after a
 * reward.
 */
package com.quaviro.money_mob;

import android.content.Context;

import com.quaviro.money_base.AdItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AppOpenAdManager {

    private RewardedVideoAd rewardedVideoAd;
    private static AppOpenAdManager instance;
    /**
     * Epoch time in ms of the last reward. It is 0 until then, so canShow's one-minute wait passes
     * from the start.
     */
    private long lastShowTime;
    /**
     * Set once a reward is granted, so the next load replaces the spent ad instead of keeping it.
     */
    private boolean wasShown = false;
    /**
     * Set when the SDK reports the ad loaded, not when load is called. It stays 0 until the first
     * load finishes, which makes the 30-minute age test true.
     */
    private long lastLoadTime;

    public static synchronized AppOpenAdManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }

        return instance;
    }

    public void load(Context context) {
        // keep a loaded, unshown ad that is less than 30 minutes old
        if (wasShown || rewardedVideoAd == null || !rewardedVideoAd.isLoaded() ||
                Math.abs(System.currentTimeMillis() - lastLoadTime) >= 30 * 60 * 1000) {

            // Reset before reloading so the fresh ad counts as unshown.
            wasShown = false;
            // Takes the SDK's rewarded video instance for this context and sets a new listener on
            // it, replacing any earlier one.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem rewardItem) {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    // Only this callback updates state. A failed load leaves lastLoadTime
                    // unchanged, so isLoaded stays false and the next load call retries.
                    lastLoadTime = System.currentTimeMillis();
                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            rewardedVideoAd.loadAd("ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
        }

    }

    /**
     * Calls show whenever an ad object exists, without checking isLoaded, so callers check canShow
     * first. The reward listener is set right after show and replaces the one load installed.
     */
    public void show(final Context context, final AdItem.AdResultListener listener) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Order matters here. wasShown must be true before load runs, or load could
                    // keep the spent ad. load then resets it to false and installs its own
                    // listener in place of this one.
                    wasShown = true;
                    load(context);
                    // This stamp drives canShow's one-minute wait. The listener gets true only on
                    // a reward; closing early reports nothing.
                    lastShowTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });

        }
    }

    /**
     * Returns false for one minute after the last reward: a reward at t and a check at t + 59 s
     * gives false. After that the result depends only on whether an ad is loaded.
     */
    public boolean canShow() {
        if (Math.abs(System.currentTimeMillis() - lastShowTime) < 1 * 60 * 1000) {
            return false;
        }

        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }
}
