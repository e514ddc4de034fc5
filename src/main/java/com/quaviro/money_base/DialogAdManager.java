/*
 * Keeps a single dialog ad chosen from the registry's priority-sorted ads, unless the dialog_on
 * custom property is "0". showDialog retries the choice when none was made, and both show methods
 * do nothing without an ad.
 */
package com.quaviro.money_base;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class DialogAdManager {
    private static DialogAdManager instance;
    private AdItem ad;

    private DialogAdManager(Context context) {
        init(context);
    }

    /**
     * Returns the first ad in sorted order whose adType is 0 or 2, falling back to the first ad; a
     * null or empty list gives null.
     */
    private AdItem pickAd(List<AdItem> ads) {
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        for (AdItem ad : ads) {
            if (ad.adType == 0) {
                return ad;
            }
            if (ad.adType == 2) {
                return ad;
            }
        }
        return ads.get(0);
    }

    private void init(Context context) {
        // Once an ad is chosen it is kept for the singleton's lifetime, so later changes to
        // dialog_on have no effect.
        if (this.ad != null) {
            return;
        }
        List<AdItem> ads = AdRegistry.getInstance(context).getAds(context);
        Collections.sort(ads, new AdItem.AdPriorityComparator());
        String dialogOn = com.tencent.stat.StatConfig.getCustomProperty("dialog_on", "");
        if (!TextUtils.isEmpty(dialogOn) && "0".equals(dialogOn)) {
            return;
        }
        this.ad = pickAd(ads);
    }

    public static synchronized DialogAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogAdManager(context);
        }
        return instance;
    }

    public void showDialog(Context context) {
        init(context);
        if (this.ad != null) {
            this.ad.onResume(context);
        }
    }

    public void showDialogAt(Context context, int position) {
        if (this.ad != null) {
            this.ad.notifyEvent(context, position);
        }
    }
}
