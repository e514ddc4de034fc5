/*
 * Builds the list of installed packages that have at least one launcher activity, using the
 * application context from MainApp, and removes duplicates by package name.
 */
package com.quaviro.privacy.applock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.quaviro.privacy.MainApp;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppUtils {


    /**
     * Queries every MAIN/LAUNCHER activity, then fetches PackageInfo once per package. For
     * example, an app with two launcher activities yields one entry, placed where its first
     * activity was returned. Packages whose lookup fails are skipped.
     */
    public static List<PackageInfo> getLauncherPackages() {
        Context context = MainApp.getAppContext().getApplicationContext();
        List<PackageInfo> launchAppList = new ArrayList<PackageInfo>();
        PackageManager packageManager = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(resolveIntent, 0);
        for (ResolveInfo resolveInfo : resolveinfoList) {
            if (containsPackage(resolveInfo.activityInfo.applicationInfo.packageName, launchAppList)) {
                continue;
            }
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(resolveInfo.activityInfo.applicationInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                launchAppList.add(packageInfo);
            }
        }
        return launchAppList;
    }

    /**
     * Returns false for a null or empty name or a null list; otherwise it compares package names
     * exactly.
     */
    public static boolean containsPackage(String packageName, List<PackageInfo> list) {
        if (TextUtils.isEmpty(packageName) || list == null) {
            return false;
        }
        for (PackageInfo packageInfo : list) {
            if (packageName.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
