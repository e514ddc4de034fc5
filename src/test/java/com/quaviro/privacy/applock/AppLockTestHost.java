package com.quaviro.privacy.applock;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.quaviro.privacy.FreshState;
import com.quaviro.privacy.applock.db.AppLockDbHelper;
import com.quaviro.privacy.applock.db.AppLockManager;
import com.quaviro.privacy.util.AppConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;


/**
 * The host's part for the app lock tests: a fresh process (singletons dropped) and another app
 * installed with a launcher entry.
 */
public final class AppLockTestHost {
    private AppLockTestHost() {
    }

    /** Drops the app lock's singletons, as after a restart of the app. */
    public static void restart() {
        AppLockDbHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        FreshState.clear(AppLockManager.class, AppLockDbHelper.class, AppMonitor.class, AppConfig.class);
        AppMonitor.skipLock = false;
    }

    /** Installs pkg with the given label and a MAIN/LAUNCHER activity. */
    public static void installApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
