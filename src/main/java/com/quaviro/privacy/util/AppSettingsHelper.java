/*
 * Opens system settings pages for this app: the app's details page, or a vendor-specific page for
 * starting in the background. RomUtils detects the vendor, and the details page is the fallback
 * whenever no vendor page applies or it cannot be started.
 */
package com.quaviro.privacy.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsHelper {

    /** Opens the app's details page in the system settings. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI scheme selects this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        PermissionUtils.startActivitySafely(context, intent);
    }

    /** Opens the vendor's background-start page; the app's details page where there is none. */
    public static void openBackgroundSettings(Context context) {
        Intent intent = null;
        // Only two vendor ROMs get a dedicated page here; on any other device intent stays null
        // and the details page opens instead.
        if (RomUtils.isXiaomi()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
        } else if (RomUtils.isVivo()) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
            intent.putExtra("packagename", context.getPackageName());
        }
        // Also falls back when startActivitySafely reports that the vendor page could not be
        // started.
        if (intent == null || !PermissionUtils.startActivitySafely(context, intent)) {
            openAppSettings(context);
        }
    }
}
