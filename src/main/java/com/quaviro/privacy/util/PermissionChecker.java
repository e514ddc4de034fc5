/*
 * Two permission checks: whether every permission in a list is already granted, and whether the
 * result array of a permission request grants everything.
 */
package com.quaviro.privacy.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    /**
     * Stops at the first permission that is not granted. An empty array returns true, since
     * nothing fails.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean allGranted(int[] grantResults) {
        // A null or empty result, as a cancelled request gives, counts as not granted, even though
        // the loop alone would return true.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
