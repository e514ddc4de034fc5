/*
 * Receives the reward ad's result and, only when it is true, has FakeSetActivity select the view
 * stored in ConfirmCallback.
 */
package com.quaviro.privacy.ui;

import com.quaviro.money_base.AdItem;

class ResultCallback implements AdItem.AdResultListener {

    final ConfirmCallback confirmCallback;

    ResultCallback(ConfirmCallback callback) {
        this.confirmCallback = callback;
    }

    @Override
    public void onResult(boolean isConfirm) {
        if (isConfirm) {
            confirmCallback.activity.selectFakeApp(confirmCallback.view);
        }
    }
}
