/*
 * Stand-in for Tencent MTA's StatCrashReporter (not served here). It keeps the switches the app
 * sets; no crash is reported anywhere.
 */
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {
    private static StatCrashReporter instance;
    private boolean javaCrashHandler;
    private boolean jniNativeCrash;

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (instance == null) {
            instance = new StatCrashReporter();
        }
        return instance;
    }

    public void setJavaCrashHandlerStatus(boolean enabled) {
        javaCrashHandler = enabled;
    }

    public void setJniNativeCrashStatus(boolean enabled) {
        jniNativeCrash = enabled;
    }
}
