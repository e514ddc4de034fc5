/*
 * Stand-in for Umeng's UMConfigure. The served AAR (com.umeng.umsdk:common) is dex-converted
 * bytecode that fails the JVM's verifier (VerifyError in UMConfigure) under Robolectric, so it
 * can't run here. Only the member the app calls; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
