/*
 * Watches which app is in front and launches AppLockPasswordActivity in a new, cleared task when
 * the front package switches to one that AppLockManager reports as locked. startMonitor starts a
 * thread that calls poll every 300 ms without end. On Lollipop and later, poll reads the front
 * component from usage events, and only when usage access is granted; on older releases it reads
 * getRunningTasks. poll then passes the result to onForegroundChanged and records it in
 * lastPackage and lastClassName, so a lock fires only when the package differs from the previous
 * poll. skipNextLock lets one such change pass, and clearLockRequest rewrites the recorded package
 * so the lock screen counts as the app in front.
 */
package com.quaviro.privacy.applock;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.applock.db.AppLockManager;
import com.quaviro.privacy.applock.ui.AppLockPasswordActivity;

import java.util.List;

public class AppMonitor {

    /**
     * Gets ActivityManager once from the app context; poll needs it only on releases before
     * Lollipop.
     */
    private AppMonitor() {
        if (activityManager == null) {
            activityManager = (ActivityManager) MainApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
    }

    private UsageStatsManager usageStatsManager;
    private ActivityManager activityManager;

    /**
     * Static and volatile so that a call to skipNextLock from any thread is seen by the monitor
     * thread. It is consumed only by the next package change, not by polls that see the same
     * package.
     */
    public static volatile boolean skipLock = false;

    public static void skipNextLock() {
        skipLock = true;
    }

    /**
     * The package and class recorded by the previous poll; onForegroundChanged compares the new
     * package against this before poll overwrites it.
     */
    private volatile String lastPackage = null;
    private String lastClassName = null;

    /**
     * Checks run in order: an empty package is ignored, an unchanged package is ignored, and then
     * a pending skip is used up before the locked check. Example: lastPackage is "a" and pkg is a
     * locked "b" with skipLock false, so the lock screen is posted; if skipLock were true, it
     * would be reset and no lock would show.
     */
    private void onForegroundChanged(String pkg, String className, ActivityManager.RunningTaskInfo taskInfo) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (pkg.equals(lastPackage)) {
            return;
        }
        if (skipLock) {
            skipLock = false;
            return;
        }

        if (AppLockManager.getInstance().isLocked(pkg)) {
            // The launch is posted to the main thread instead of running on the monitor thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainApp.getAppContext(), AppLockPasswordActivity.class);
                    intent.putExtra("pkg", pkg);
                    // NEW_TASK is needed to start an activity from the application context.
                    // CLEAR_TASK clears any task the lock screen would otherwise join.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainApp.getAppContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Ends the lock request for the package last seen in front: the monitor takes the lock screen
     * as the app in front, so polls that still see it leave the skip set by skipNextLock unused,
     * and the unlocked app's return counts as the change that uses it.
     */
    public static void clearLockRequest() {
        AppMonitor monitor = getInstance();
        monitor.lastPackage = MainApp.getAppContext().getPackageName();
        monitor.lastClassName = AppLockPasswordActivity.class.getName();
    }

    // Polls the foreground app every 300 ms and shows the lock screen when it changes to a locked app
    Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                poll();
                SystemClock.sleep(300);
            }
        }
    };

    // One poll of the foreground app.
    void poll() {
                // Without usage access on Lollipop or later, currentPkg stays null.
                // onForegroundChanged then returns early and lastPackage becomes null, so the
                // first package seen after access is granted counts as a change.
                String currentPkg = null;
                String currentClassName = null;
                List<ActivityManager.RunningTaskInfo> list = null;
                ActivityManager.RunningTaskInfo info = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (hasUsageAccess(MainApp.getAppContext())) {
                            long t = System.currentTimeMillis();
                            // The window runs from 2000 ms before now to 1500 ms after; for t =
                            // 10000 that is 8000 to 11500.
                            ComponentName componentName = queryForegroundComponent(t - 2000, t + 1500);
                            if (componentName != null) {
                                currentPkg = componentName.getPackageName();
                                currentClassName = componentName.getClassName();
                            } else {
                                // A window with no foreground event keeps the previous values, so
                                // a quiet period is not taken as a switch to nothing.
                                currentPkg = lastPackage;
                                currentClassName = lastClassName;
                            }
                            lastQueryTime = t;
                        }
                    } else {
                        list = activityManager.getRunningTasks(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // list is non-null only on the pre-Lollipop path, because the usage-events branch
                // never assigns it.
                if (list != null && list.size() > 0) {
                    info = list.get(0);
                    if (info != null && info.topActivity != null) {
                        currentPkg = info.topActivity.getPackageName();
                        currentClassName = info.topActivity.getClassName();
                    }
                }

                // Must run before lastPackage is overwritten, because it compares the new package
                // against the previous poll's.
                onForegroundChanged(currentPkg, currentClassName, info);
                lastPackage = currentPkg;
                lastClassName = currentClassName;
    }
    private Thread monitorThread;

    private long lastQueryTime;

    /**
     * Returns null below Lollipop, or when no MOVE_TO_FOREGROUND event with both package and class
     * falls in the window.
     */
    public ComponentName queryForegroundComponent(long beginTime, long endTime) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (usageStatsManager == null) {
            usageStatsManager = (UsageStatsManager) MainApp.getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
        }

        UsageEvents events = usageStatsManager.queryEvents(beginTime, endTime);

        UsageEvents.Event event;
        String pkg = null;
        String clazz = null;
        // Events come in time order, so the last MOVE_TO_FOREGROUND event in the window wins. A
        // window with no such event returns null.
        while (events.hasNextEvent()) {
            event = new UsageEvents.Event();
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                pkg = event.getPackageName();
                clazz = event.getClassName();
            }
        }
        if (pkg != null && clazz != null) {
            return new ComponentName(pkg, clazz);
        }
        return null;
    }

    private static AppMonitor instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppMonitor getInstance() {
        if (instance == null) {
            instance = new AppMonitor();
        }
        return instance;
    }

    public void startMonitor() {
        monitorThread = new Thread(monitorTask);
        monitorThread.setName("monitor_app");
        monitorThread.start();
    }

    private AppOpsManager appOpsManager;

    /**
     * True only when the usage-stats app op is MODE_ALLOWED; any other mode, including
     * MODE_DEFAULT, counts as not granted. Below Lollipop it is always false.
     */
    public boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (appOpsManager == null) {
            appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
