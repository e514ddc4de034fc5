package com.quaviro.privacy;

import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.PasswordStore;

import java.lang.reflect.Field;

/** Drops the settings and password singletons, so a test starts (and leaves) them fresh. */
public final class FreshState {
    private FreshState() {
    }

    public static void reset() throws Exception {
        for (Class<?> clazz : new Class<?>[]{AppConfig.class, PasswordStore.class}) {
            Field field = clazz.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
