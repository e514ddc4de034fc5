/*
 * Accepts broadcasts and handles each one with no action.
 */
package com.quaviro.privacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WordStyleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
