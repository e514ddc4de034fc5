/*
 * Reads manifest meta-data once to build a map from ad name to ad class, then hands out fresh,
 * loaded instances of every registered class on request. The singleton is built on the first
 * getInstance call, and getAds returns an empty list whenever canShowAds refuses.
 */
package com.quaviro.money_base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRegistry {
    private static AdRegistry instance;
    Calendar calendar = Calendar.getInstance();
    private HashMap<String, Class<?>> adClasses = new HashMap<>();

    private AdRegistry(Context context) {
        this.calendar.set(2019, Calendar.NOVEMBER, 19, 0, 0, 0);
        loadAds(context);
    }

    private Bundle readMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The context only matters on the first call; later calls return the existing registry
     * whatever context is passed.
     */
    public static synchronized AdRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new AdRegistry(context);
        }
        return instance;
    }

    // Ad implementations are declared in manifest meta-data as PRIVACYAD_<name> = <class name>.
    private void loadAds(Context context) {
        Bundle metaData = readMetaData(context);
        if (metaData == null) {
            return;
        }
        for (String key : metaData.keySet()) {
            if (!TextUtils.isEmpty(key) && key.startsWith("PRIVACYAD_")) {
                String clazzName = metaData.getString(key);
                if (!TextUtils.isEmpty(clazzName)) {
                    // A class is registered only if it loads, casts to AdItem and runs load
                    // without throwing, and this trial instance is then dropped. The prefix is
                    // stripped from the key, so PRIVACYAD_foo is stored under foo.
                    try {
                        Class<?> clazz = Class.forName(clazzName);
                        AdItem adItem = (AdItem) clazz.newInstance();
                        adItem.load(context);
                        this.adClasses.put(key.replaceFirst("PRIVACYAD_", ""), clazz);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Huawei channel builds show no ads within two days of the reference date.
    private boolean canShowAds(Context context) {
        // 172800000 ms is 48 hours, and abs makes the window reach both before and after the
        // reference time.
        return !ChannelUtil.isHuawei(context) || Math.abs(System.currentTimeMillis() - this.calendar.getTimeInMillis()) >= 172800000;
    }

    /**
     * Builds new instances on every call and loads each one, skipping any that throws. HashMap
     * order is unspecified, so callers sort the result themselves.
     */
    public List<AdItem> getAds(Context context) {
        List<AdItem> ads = new ArrayList<>();
        if (!canShowAds(context)) {
            return ads;
        }
        for (Map.Entry<String, Class<?>> entry : this.adClasses.entrySet()) {
            try {
                Class<?> clazz = entry.getValue();
                AdItem adItem = (AdItem) clazz.newInstance();
                adItem.load(context);
                ads.add(adItem);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ads;
    }
}
