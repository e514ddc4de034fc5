/*
 * Tests the screen that lists installed apps for locking. setUp drops the app lock singletons and
 * installs Mail. The app list is filled by a background load, so row() keeps idling the looper and
 * sleeping until a row with the wanted label appears. The tests cover locking from a toggle, the
 * permission row and its dialog, refreshing the permission view, and the row of a locked app that
 * is no longer installed.
 */
package com.quaviro.privacy.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.db.AppLockDbHelper;
import com.quaviro.privacy.applock.db.AppLockInfo;
import com.quaviro.privacy.applock.db.AppLockManager;
import com.quaviro.privacy.applock.ui.AppLockPermissionView;
import com.quaviro.privacy.dialog.AppLockDialog;
import com.quaviro.privacy.service.BingoNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainAppLockActivityTest {

    @Before
    public void setUp() {
        AppLockTestHost.restart();
        AppLockTestHost.installApp("com.example.mail", "Mail");
    }

    /** The list row of the app with this label, once the background load has filled the list. */
    private static View row(ViewGroup list, String label) throws InterruptedException {
        // There are at most 100 rounds, each with 100 ms of looper time and 20 ms of real sleep.
        // If no row matches within them, the method returns null, and callers then fail on that
        // null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.app_name);
                // getText returns a CharSequence that may not be a String, so contentEquals is
                // used; String.equals would be false for a spanned text.
                if (name != null && label.contentEquals(name.getText())) {
                    return list.getChildAt(c);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void lockingAnAppFromTheListStoresIt() throws InterruptedException {
        MainAppLockActivity activity = Robolectric.buildActivity(MainAppLockActivity.class).setup().get();
        View row = row((ViewGroup) activity.findViewById(R.id.lv_app), "Mail");
        assertNotNull(row);
        assertFalse(row.findViewById(R.id.toggle).isSelected());

        row.findViewById(R.id.toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The lock is checked twice, in the manager's memory and in app_lock_tab. The stored name
        // is the installed package's label, "Mail".
        assertTrue(AppLockManager.getInstance().isLocked("com.example.mail"));
        Cursor cursor = AppLockDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name FROM app_lock_tab WHERE pkg = ?", new String[]{"com.example.mail"});
        assertTrue(cursor.moveToFirst());
        assertEquals("Mail", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void grantPermissionsRowOpensTheDialogAndHidesOnceAllAreGranted() throws InterruptedException {
        ActivityController<MainAppLockActivity> controller = Robolectric.buildActivity(MainAppLockActivity.class).setup();
        MainAppLockActivity activity = controller.get();
        row((ViewGroup) activity.findViewById(R.id.lv_app), "Mail");
        View access = activity.findViewById(R.id.accessView);
        // the notification listener is not enabled yet
        assertEquals(View.VISIBLE, access.getVisibility());
        // The dialog shown during setup is dismissed first, so the latest dialog after the click
        // is the one the click opened.
        ShadowDialog.getLatestDialog().dismiss();

        access.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppLockDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Enables BingoNotificationService as a notification listener through the secure setting,
        // in the ComponentName's flattened form.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, BingoNotificationService.class).flattenToString());
        // Pausing and resuming runs onResume again; the row is expected to be hidden once every
        // permission is granted.
        controller.pause().resume();
        assertEquals(View.GONE, access.getVisibility());
    }

    @Test
    public void refreshingThePermissionListShowsEachMissingPermissionOnce() {
        Robolectric.buildActivity(MainAppLockActivity.class).setup();
        // The dialog shown on setup holds the permission view.
        AppLockPermissionView permissions = ShadowDialog.getLatestDialog().findViewById(R.id.thpv);
        ViewGroup rows = permissions.findViewById(R.id.container);
        int shown = rows.getChildCount();
        permissions.refresh();
        // Calling refresh must not add rows: the count before and after must be equal, so each
        // missing permission appears once.
        assertEquals(shown, rows.getChildCount());
    }

    @Test
    public void aLockedAppThatWasUninstalledShowsNoOtherAppsIcon() throws InterruptedException {
        // Both packages are locked, but only Mail is installed, so "com.example.gone" has no icon
        // to load.
        for (String pkg : new String[]{"com.example.mail", "com.example.gone"}) {
            AppLockInfo locked = new AppLockInfo(pkg, null);
            locked.name = pkg.equals("com.example.mail") ? "Mail" : "Gone";
            AppLockManager.getInstance().addApp(RuntimeEnvironment.getApplication(), locked);
        }
        MainAppLockActivity activity = Robolectric.buildActivity(MainAppLockActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.lv_app);
        // Clicking Mail's toggle, followed by a second of looper time, makes the list rebind.
        // After that, Gone's row must show no drawable instead of an icon left over from another
        // app's row.
        row(list, "Mail").findViewById(R.id.toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((ImageView) row(list, "Gone").findViewById(R.id.icon)).getDrawable());
    }
}
