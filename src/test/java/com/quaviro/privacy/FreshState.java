package com.quaviro.privacy;

import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.PasswordStore;

import java.lang.reflect.Field;

/** Drops the app's singletons, as after a restart of the app, so a test starts them fresh. */
public final class FreshState {
    private FreshState() {
    }

    /** The settings and the password store. */
    public static void reset() {
        clear(AppConfig.class, PasswordStore.class);
    }

    /** Drops each type's singleton (its static field "instance"). */
    public static void clear(Class<?>... types) {
        try {
            for (Class<?> type : types) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
