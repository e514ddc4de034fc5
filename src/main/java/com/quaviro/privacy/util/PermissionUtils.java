/*
 * Reads and requests special permissions: starting activities from the background, drawing
 * overlays, notification listener access and usage stats, plus the settings screens that grant
 * them. Background start combines two readers that return 1 allowed, 0 denied or 2 unknown; the
 * vendor provider answer comes first, and the app-op is consulted only when that answer is
 * unknown. RomUtils decides which checks apply to the running system, and the checks report
 * granted on API levels too old to have the permission.
 */
package com.quaviro.privacy.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.service.BingoNotificationService;

import java.lang.reflect.Method;

public class PermissionUtils {

    /**
     * Null for a null name or for any lookup failure, such as a package that is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (Exception e) {
            return null;
        }
    }

    private static String queryAppLabel() {
        try {
            Context context = MainApp.getAppContext().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    MainApp.getAppContext().getPackageName(), 0);
            return pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Vendor 1 gives true and 0 gives false without asking the app-op; only 2 falls through, where
     * app-op 1 and also 2 count as allowed. So when neither source can be read, e.g. vendor 2 and
     * app-op 2, the result is true.
     */
    public static boolean isBackgroundStartAllowed(Context context) {
        int vivoState = getVivoBackgroundState(context);
        if (vivoState == 2) {
            int appOpsState = getAppOpsState(context);
            if (appOpsState == 1 || appOpsState == 2) {
                return true;
            }
        } else if (vivoState == 1) {
            return true;
        }
        return false;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        // Non-activity contexts need FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already
        // on the intent.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // From an activity the start goes through startActivityForResult with request code
            // 100, so the result arrives in that activity's onActivityResult.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 1 if allowed, 0 if denied and 2 if the state could not be read.
     */
    public static int getVivoBackgroundState(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 2;
        }
        if (!RomUtils.isVivo()) {
            return 2;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[]{context.getPackageName()};
            // Looks up the row for this package in the vendor permission provider.
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 2;
            }
            // currentstate 0 maps to 1 and any other value to 0.
            return cursor.getInt(cursor.getColumnIndex("currentstate")) == 0 ? 1 : 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return 2;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Cached label; an empty result is not kept, so getAppName queries again on the next call.
     */
    private static String appLabel;

    public static String getAppName() {
        if (TextUtils.isEmpty(appLabel)) {
            appLabel = PermissionUtils.queryAppLabel();
        }
        if (TextUtils.isEmpty(appLabel)) {
            return MainApp.getAppContext().getResources().getString(R.string.app_name);
        } else {
            return appLabel;
        }
    }

    /**
     * Returns 1 if allowed, 0 if denied and 2 if the state could not be read.
     */
    public static int getAppOpsState(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 2;
        }
        if (!RomUtils.hasBackgroundStartOp()) {
            return 2;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The int-op overload of checkOpNoThrow is hidden from the public SDK, so it is found
            // by reflection; the op code is passed as a plain number.
            Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Integer result = ((Integer) method.invoke(appOpsManager, 10021, Process.myUid(), context.getPackageName()));
            // Any mode other than MODE_ALLOWED reads as denied; any reflection failure reads as
            // unknown.
            return result == AppOpsManager.MODE_ALLOWED ? 1 : 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return 2;
        }

    }

    public static boolean isNotificationListenerEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        try {
            // The setting holds the enabled listeners as flattened component names joined by
            // colons; a substring match on this service's class name finds it. Null or empty means
            // none is enabled, while a thrown error counts as enabled.
            final String flat = Settings.Secure.getString(MainApp.getAppContext().getContentResolver(),
                    "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                return flat.contains(BingoNotificationService.class.getName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public static boolean canDrawOverlays(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            } else if (!RomUtils.needsOverlayCheck()) {
                return true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the app-op is read by its string name and a null manager counts as
                // denied; API 23 to 25 use Settings.canDrawOverlays instead.
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (manager == null) {
                    return false;
                }
                String op = "android:system_alert_window";
                return manager.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            } else {
                return Settings.canDrawOverlays(context);
            }
        }
    }

    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; MODE_DEFAULT reads as not granted.
        int mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void openOverlaySettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package: URI opens this app's own overlay page; below API 23 nothing
                // happens.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void openNotificationListenerSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void openUsageAccessSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Started through startActivitySafely, so from an activity it runs for result with code
        // 100, and the returned false for a missing screen is not checked.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        PermissionUtils.startActivitySafely(context, intent);
    }
}
