/*
 * Tests the app lock monitor and its lock screen. setUp mounts a temporary folder through
 * LockTestHost, saves a six-digit PIN, drops the app lock singletons and installs a Mail app with
 * a launcher entry. toFront posts a resumed-activity usage event for a package, makes the monitor
 * poll, and returns the activity it started, which is the lock screen intent or null. One test
 * follows a locked app through the lock screen and back. The other checks that the help popup
 * shown after wrong PINs closes when the lock screen is destroyed.
 */
package com.quaviro.privacy.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Process;
import android.widget.PopupWindow;

import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.db.AppLockInfo;
import com.quaviro.privacy.applock.db.AppLockManager;
import com.quaviro.privacy.applock.ui.AppLockPasswordActivity;
import com.quaviro.privacy.ui.LockTestHost;
import com.quaviro.privacy.util.PasswordStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    @Before
    public void setUp() {
        LockTestHost.mount(sdcard.getRoot());
        // The PIN is numeric (no pattern) and is 123456; the tests later press keys 1 to 6 to
        // match it.
        PasswordStore.getInstance().setPasswordPattern(false).setRealPassword("123456").save();
        // The singletons are dropped after the PIN is saved, so each test starts from a fresh app
        // lock state.
        AppLockTestHost.restart();
        AppLockTestHost.installApp("com.example.mail", "Mail");
    }

    @Test
    public void aLockedAppInFrontShowsTheLockScreenAndPassesOnceAfterTheRightPin() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockInfo mail = new AppLockInfo();
        mail.pkg = "com.example.mail";
        AppLockManager.getInstance().addApp(app, mail);
        // The usage-stats app-op is allowed for this app's own uid before the first toFront call.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        Intent lock = toFront("com.example.mail");
        assertEquals(AppLockPasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.mail", lock.getStringExtra("pkg"));

        AppLockPasswordActivity screen = Robolectric.buildActivity(AppLockPasswordActivity.class, lock).setup().get();
        // Lets the lock screen settle for a second of looper time before any key is pressed.
        LockTestHost.idle(1000);
        press(screen, R.id.action_1, R.id.action_2, R.id.action_3, R.id.action_4, R.id.action_5, R.id.action_6);
        assertTrue(screen.isFinishing());

        // Trace: right after the right PIN, Mail in front passes once and starts nothing. Home in
        // front starts nothing because it is not locked. Mail in front again asks for the PIN, so
        // leaving Mail arms the lock again.
        assertNull(toFront("com.example.mail"));
        assertNull(toFront("com.example.home"));
        assertEquals("com.example.mail", toFront("com.example.mail").getStringExtra("pkg"));
    }

    @Test
    public void theHelpShownAfterAWrongPinClosesWithTheLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AppLockPasswordActivity> screen = Robolectric.buildActivity(AppLockPasswordActivity.class,
                new Intent(app, AppLockPasswordActivity.class).putExtra("pkg", "com.example.mail")).setup();
        LockTestHost.idle(1000);
        int nine = R.id.action_9;
        // Two rounds of six nines, each followed by idle time; after the second wrong PIN the
        // latest popup window is the help.
        for (int miss = 0; miss < 2; miss++) {
            press(screen.get(), nine, nine, nine, nine, nine, nine);
            LockTestHost.idle(1000);
        }
        PopupWindow help = shadowOf(app).getLatestPopupWindow();
        assertTrue(help.isShowing());
        press(screen.get(), R.id.action_1, R.id.action_2, R.id.action_3, R.id.action_4, R.id.action_5, R.id.action_6);
        assertTrue(screen.get().isFinishing());
        // The lock screen goes through pause, stop and destroy; the help popup must not outlive
        // it.
        screen.pause().stop().destroy();
        assertFalse(help.isShowing());
    }

    private static void press(AppLockPasswordActivity screen, int... keys) {
        for (int key : keys) {
            // Clicks each key view in the order given, so the order of the ids is the order of the
            // digits typed.
            screen.findViewById(key).performClick();
        }
    }

    /** The app comes to the front (a usage event now), the monitor polls: what it started, if anything. */
    private static Intent toFront(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        // The event is stamped with the current wall-clock time and marks the package's Main
        // activity as resumed.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(pkg).setClass(pkg + ".Main").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        AppMonitor.getInstance().poll();
        LockTestHost.idle(100);
        // This is null when the poll started no activity.
        return shadowOf(app).getNextStartedActivity();
    }
}
