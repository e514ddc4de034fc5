/*
 * Passes the context to FeedAdManager.showDialogAt with the fixed argument 1.
 */
package com.quaviro.privacy.util;

import android.content.Context;

import com.quaviro.money_base.FeedAdManager;

public class MoneyBaseLauncher {

    public static void launch(Context context){
        FeedAdManager.showDialogAt(context, 1);
    }
}
