/*
 * These Robolectric tests drive the main screen against a temporary folder that is mounted as
 * storage. They cover unlocking through the launcher entry, the six-item function grid, every
 * drawer row, back-key handling and recolouring after a settings event. open builds MainActivity
 * and runs the looper for a second, so deferred work finishes. The tests then read the intents the
 * activity queued, using getNextStartedActivity, and each such call takes one intent off the
 * queue. frames draws the window repeatedly, so the drawer's slide animation completes before its
 * state is checked.
 */
package com.quaviro.privacy;

import static com.quaviro.privacy.ui.LockTestHost.draw;
import static com.quaviro.privacy.ui.LockTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quaviro.privacy.applock.MainAppLockActivity;
import com.quaviro.privacy.book.BookListActivity;
import com.quaviro.privacy.event.SettingsChangedEvent;
import com.quaviro.privacy.theme.ThemeActivity;
import com.quaviro.privacy.ui.AboutActivity;
import com.quaviro.privacy.ui.DataBackUpActivity;
import com.quaviro.privacy.ui.DataBackUpActivity;
import com.quaviro.privacy.ui.EmailActivity;
import com.quaviro.privacy.ui.FakeSetActivity;
import com.quaviro.privacy.ui.LockTestHost;
import com.quaviro.privacy.ui.PasswordProtectActivity;
import com.quaviro.privacy.ui.PrivacyFolderActivity;
import com.quaviro.privacy.ui.SettingActivity;
import com.quaviro.privacy.ui.SettingMenuView;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.widget.MainFunctionItemView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView creates child views only for the rows on screen. A 1200dp-tall screen lets getChildAt
 * reach drawer row 12.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MainActivityTest {
    /**
     * TemporaryFolder gives each test a new directory, which is deleted afterwards. setUp mounts
     * it before any activity is built.
     */
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    @Before
    public void setUp() {
        LockTestHost.mount(sdcard.getRoot());
        // the user's part: the main screen asks for the location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The intent may be null, and the tests that open the screen directly pass null.
     */
    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1000);
        return main;
    }

    /** The display's part: frames drawn for 1 s, so animations (the drawer's slide) run. */
    private static void frames(Activity activity) {
        // The bitmap is only 1x1 because drawing just has to run, not produce pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each make 960 ms, about the one second the animations need.
        for (int i = 0; i < 60; i++) {
            idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void collect(View view, Class<?> type, List<View> out) {
        // The search does not look inside a view once it matches. Other views are searched
        // depth-first in child order, and the grid test's expected order rests on this.
        if (type.isInstance(view)) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /**
     * This takes the next queued intent off the queue. It fails with a NullPointerException when
     * nothing was started.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void theLauncherEntryUnlocksIntoTheMainScreen() throws Exception {
        // This stores a pattern-mode password "0125", which the launcher's lock screen must then
        // accept.
        PasswordStore.getInstance().setPasswordPattern(true).setRealPassword("0125").save();
        LockTestHost.restartStore();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The test takes the first activity that answers the launcher intent and starts it by that
        // class name, so it follows whatever the manifest declares.
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, entry.activityInfo.name);
        Activity lock = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        idle(1000);
        // The cells drawn, 0, 1, 2 and 5, match the digits of the stored "0125".
        draw(lock.findViewById(R.id.pattern_view), 0, 1, 2, 5);

        // A correct pattern should queue MainActivity, which is then opened with that same intent.
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = open(next);
        assertEquals(PermissionUtils.getAppName(), ((TextView) main.findViewById(R.id.title_main)).getText().toString());
    }

    @Test
    public void theFunctionGridOpensItsSixScreens() {
        MainActivity main = open(null);
        List<View> items = new ArrayList<>();
        collect(main.findViewById(R.id.list_view_icon_grid), MainFunctionItemView.class, items);
        assertEquals(6, items.size());
        List<String> opened = new ArrayList<>();
        for (View item : items) {
            item.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // Screens that are not folders carry no type_key, so they are recorded as -1.
            opened.add(next.getComponent().getClassName() + " " + next.getIntExtra("type_key", -1));
        }
        String folder = PrivacyFolderActivity.class.getName();
        // The layout places the items as types 0, 1, 5, 2, 4, 3: pictures, videos, app lock,
        // files, notes and audio.
        assertEquals(List.of(folder + " 0", folder + " 1", MainAppLockActivity.class.getName() + " -1",
                folder + " 2", BookListActivity.class.getName() + " -1", folder + " 3"), opened);
    }

    @Test
    public void theDrawerEntriesOpenTheirScreens() {
        MainActivity main = open(null);
        Application app = RuntimeEnvironment.getApplication();
        // The menu button starts the drawer's slide, and only after the frames have been drawn
        // does isDrawerOpen report it as open.
        main.findViewById(R.id.title_menu_button).performClick();
        frames(main);
        SettingMenuView menu = main.findViewById(R.id.setting_menu);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(menu));
        List<View> lists = new ArrayList<>();
        collect(menu, ListView.class, lists);
        ListView list = (ListView) lists.get(0);

        // entry 0, password style: a popup offers PIN and pattern
        list.getChildAt(0).performClick();
        // The PIN option in the popup should start ShortActivity with word_style set.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.real_word_keypad).performClick();
        Intent style = shadowOf(main).getNextStartedActivity();
        assertEquals(ShortActivity.class.getName(), style.getComponent().getClassName());
        assertTrue(style.getBooleanExtra("word_style", false));

        // Rows 1 to 7 each start one screen, in this order. Rows 6 and 7 both open
        // DataBackUpActivity.
        Class<?>[] screens = {ShortActivity.class, PasswordProtectActivity.class, EmailActivity.class,
                FakeSetActivity.class, ThemeActivity.class, DataBackUpActivity.class, DataBackUpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.getChildAt(1 + i).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        // entry 11, the switch row: its state is kept, nothing opens
        list.getChildAt(8).findViewById(R.id.toggle).performClick();
        // The toggle writes its state into AppConfig and starts no activity.
        assertTrue(AppConfig.getInstance().isOptionChecked());
        assertNull(shadowOf(main).getNextStartedActivity());
        // and stays shown when entry 1 refreshes the list
        list.getChildAt(2).performClick();
        // Row 2 starts PasswordProtectActivity, and started takes that intent off the queue.
        // Drawing frames then lets the list rebind, and the toggle must still show as checked.
        started(main);
        frames(main);
        assertTrue(((Checkable) list.getChildAt(8).findViewById(R.id.toggle)).isChecked());

        // Row 10 should queue a chooser that wraps a text share ending in the package id. Row 11
        // should open a market URI for the package.
        list.getChildAt(9).performClick();
        assertEquals(SettingActivity.class.getName(), started(main));
        list.getChildAt(10).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("?id=" + app.getPackageName()));
        list.getChildAt(11).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        list.getChildAt(12).performClick();
        assertEquals(AboutActivity.class.getName(), started(main));
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnTheSecondPress() {
        MainActivity main = open(null);
        main.findViewById(R.id.title_menu_button).performClick();
        frames(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // Each press is sent as a key-down followed by a key-up, the way a hardware back key
        // arrives.
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        frames(main);
        // The first press only closes the drawer and shows no toast.
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.setting_menu)));
        assertNull(ShadowToast.getLatestToast());

        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        // The second press shows the "press again" toast, and the screen stays open.
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        // The third press finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSettingsChangeRecoloursTheHeaders() {
        // The screen opens with theme 0. Theme 2 is set only afterwards and announced through
        // SettingsChangedEvent. Running the looper for 100 ms lets the subscriber act.
        AppConfig.getInstance().setThemeIndex(0);
        MainActivity main = open(null);
        AppConfig.getInstance().setThemeIndex(2);
        EventBus.getDefault().post(new SettingsChangedEvent());
        idle(100);
        int colour = AppConfig.getInstance().getThemeColor();
        // The main header and the drawer's first child must both take on the colour of the new
        // theme.
        assertEquals(colour, ((ColorDrawable) main.findViewById(R.id.layout_container).getBackground()).getColor());
        View drawerHeader = ((ViewGroup) main.findViewById(R.id.setting_menu)).getChildAt(0);
        assertEquals(colour, ((ColorDrawable) drawerHeader.getBackground()).getColor());
    }
}
