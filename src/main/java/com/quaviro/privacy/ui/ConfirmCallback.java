/*
 * Bridges ConfirmDialog to the reward ad: confirming shows the ad, and a ResultCallback holding
 * this object later selects the stored view on success.
 */
package com.quaviro.privacy.ui;

import android.view.View;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.dialog.ConfirmDialog;

class ConfirmCallback implements ConfirmDialog.ConfirmListener {

    final FakeSetActivity activity;
    final View view;

    ConfirmCallback(FakeSetActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onConfirm() {
        FeedAdManager.showRewardAd(activity, new ResultCallback(this));
    }
}
