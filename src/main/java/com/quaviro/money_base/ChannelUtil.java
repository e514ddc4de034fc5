/*
 * Reads the UMENG_CHANNEL manifest meta-data value, caches it in a static field, and compares it
 * with "huawei".
 */
package com.quaviro.money_base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class ChannelUtil {

    public static String channel = "";

    private static Bundle readMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Only a non-empty value stays cached, so a missing bundle or key makes the next call read
     * again. A missing key returns null, which isHuawei treats as false.
     */
    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            Bundle metaData = readMetaData(context.getApplicationContext());
            if (metaData == null) {
                return "";
            }
            channel = metaData.getString("UMENG_CHANNEL");
        }
        return channel;
    }

    public static boolean isHuawei(Context context) {
        if ("huawei".equals(getChannel(context))) {
            return true;
        }
        return false;
    }
}
