/*
 * Application that starts MainService and keeps itself as a static context. It also initialises
 * two analytics SDKs, creates the media directories and registers activity lifecycle tracking.
 * getAppContext returns null until onCreate has assigned it.
 */
package com.quaviro.privacy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quaviro.privacy.util.MediaHelper;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.umeng.commonsdk.UMConfigure;

public class MainApp extends Application {
    /**
     * A public static flag that defaults to true and can be changed from anywhere.
     */
    public static boolean enabled = true; //默认为开
    private static Context appContext;

    public static Context getAppContext()
    {
        return appContext;
    }

    private void initStatistics(Context context)
    {
        StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
        // Reports are sent on a fixed period of 10 minutes. Both Java and native crash capture are
        // switched on.
        StatConfig.setSendPeriodMinutes(10);
        StatCrashReporter.getStatCrashReporter(getApplicationContext()).setJavaCrashHandlerStatus(true);
        StatCrashReporter.getStatCrashReporter(getApplicationContext()).setJniNativeCrashStatus(true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        startService(new Intent(this, MainService.class));
        appContext = this;

        UMConfigure.init(this, 1, "");

        MediaHelper.ensureBoxDirectories();

        initStatistics(this);

        StatService.registerActivityLifecycleCallbacks(this);
    }
}
