/*
 * Stand-in for Tencent MTA's StatService (not served here). Registering the lifecycle callbacks
 * records nothing and sends nothing.
 */
package com.tencent.stat;

import android.app.Application;

public class StatService {
    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
