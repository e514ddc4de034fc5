/*
 * Stand-in for Umeng's MobclickAgent (see UMConfigure: the served AAR can't run on the JVM).
 * Only the members the app calls; events are dropped, nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
