package com.quaviro.privacy.util;

import android.os.Build;

/**
 * Vendor checks from the device's manufacturer.
 */
public class RomUtils {

    private static boolean isManufacturer(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name);
    }

    public static boolean isVivo() {
        return isManufacturer("vivo");
    }

    public static boolean isXiaomi() {
        return isManufacturer("Xiaomi");
    }

    /** MIUI keeps "start in background" as its own app op (10021). */
    public static boolean hasBackgroundStartOp() {
        return isXiaomi();
    }

    /** Vendors whose ROMs gate the lock window behind the overlay permission. */
    public static boolean needsOverlayCheck() {
        return isXiaomi() || isVivo() || isManufacturer("OPPO");
    }
}
