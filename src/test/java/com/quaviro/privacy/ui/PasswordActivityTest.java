/*
 * Drives the lock screen on a freshly mounted card in each test. The flows are: setting a pattern
 * on first start and unlocking with it after a reload, setting a decoy PIN whose unlock leaves
 * MainApp.enabled false, the tip popup after two wrong patterns, and fingerprint unlock. It also
 * checks that each PermissionDialog button reports exactly once. The helpers open a screen and let
 * it settle, type digits on the keypad, and assert that MainActivity started and the lock screen
 * is finishing. restartStore between steps makes the next screen reload the store from the card.
 */
package com.quaviro.privacy.ui;

import static com.quaviro.privacy.ui.LockTestHost.draw;
import static com.quaviro.privacy.ui.LockTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.quaviro.privacy.MainActivity;
import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.ShortActivity;
import com.quaviro.privacy.dialog.PermissionDialog;
import com.quaviro.privacy.util.PasswordStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    @Before
    public void setUp() {
        // Mounting also resets the store and sets MainApp.enabled to true, so a false value later
        // can only come from the decoy unlock.
        LockTestHost.mount(sdcard.getRoot());
    }

    /**
     * A null intent gets the runner's default intent; idling a second lets delayed startup work
     * finish before any input.
     */
    private static PasswordActivity open(Class<? extends PasswordActivity> type, Intent intent) {
        PasswordActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    private static void assertMainScreenOpened(Activity activity) {
        // Pops the next started intent; if none was started it is null and the next line throws,
        // which still fails the test.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void typePin(Activity activity, String pin) {
        // Indexed by digit, so c - '0' maps '0'..'9' to 0..9; for example "222222" clicks action_2
        // six times. Any other character indexes out of range.
        int[] keys = {R.id.action_0, R.id.action_1, R.id.action_2, R.id.action_3, R.id.action_4,
                R.id.action_5, R.id.action_6, R.id.action_7, R.id.action_8, R.id.action_9};
        for (char c : pin.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
        }
        idle(1000);
    }

    @Test
    public void eachPermissionSheetButtonReportsOnce() {
        // A bare Activity is enough to host the sheet.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        // Each button gets a new sheet, so results records true for tvIKnow and then false for
        // tvSet; exactly two entries prove that each button reported once.
        for (int button : new int[]{R.id.tvIKnow, R.id.tvSet}) {
            PermissionDialog sheet = new PermissionDialog(activity, new String[]{Manifest.permission.CAMERA}).setCallback(results::add);
            sheet.show();
            sheet.findViewById(button).performClick();
        }
        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void firstStartSetsAPatternThatThenUnlocks() {
        PasswordActivity setup = open(PasswordActivity.class, null);
        View grid = setup.findViewById(R.id.pattern_view);
        // The first draw enters the pattern and the second confirms it; cells 0,1,2,5 are the top
        // row and then the middle of the right column.
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        assertMainScreenOpened(setup);
        // The saved store lands in .bingo_box on the mounted card, which is why the reload below
        // can find it.
        assertTrue(new File(sdcard.getRoot(), ".bingo_box/pas.ks").isFile());

        LockTestHost.restartStore();
        PasswordActivity lock = open(PasswordActivity.class, null);
        // The reloaded store remembers pattern mode, so the screen shows the grid.
        assertTrue(PasswordStore.getInstance().isPasswordPattern());
        draw(lock.findViewById(R.id.pattern_view), 0, 1, 2, 5);
        assertMainScreenOpened(lock);
        assertTrue(MainApp.enabled);
    }

    @Test
    public void aFakePinUnlocksIntoTheDecoySpace() {
        // A real PIN is saved first, so the decoy PIN differs from it.
        PasswordStore.getInstance().setPasswordPattern(false).setRealPassword("111111").save();
        // the drawer's "fake password" entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortActivity.class)
                .putExtra("real_key", false).putExtra("from_key", 1).putExtra("status_key", 0);
        // The PIN is typed twice, to set and then confirm it; the screen then finishes without
        // starting anything.
        PasswordActivity set = open(ShortActivity.class, intent);
        typePin(set, "222222");
        typePin(set, "222222");
        assertTrue(set.isFinishing());
        assertNull(shadowOf(set).getNextStartedActivity());

        LockTestHost.restartStore();
        // After a reload the decoy PIN still opens the main screen, but MainApp.enabled is left
        // false.
        PasswordActivity lock = open(PasswordActivity.class, null);
        typePin(lock, "222222");
        assertMainScreenOpened(lock);
        assertFalse(MainApp.enabled);
    }

    @Test
    public void twoWrongPatternsShowTheForgottenPasswordTip() {
        // The stored pattern is cells 0,1,2,5, so drawing 6,7,8,5 is wrong.
        PasswordStore.getInstance().setPasswordPattern(true).setRealPassword("0125").save();
        PasswordActivity lock = open(PasswordActivity.class, null);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.forget).getVisibility());
        View grid = lock.findViewById(R.id.pattern_view);
        draw(grid, 6, 7, 8, 5);
        // One wrong try shows no popup yet; the field stays null.
        assertNull(lock.popupWindow);
        draw(grid, 6, 7, 8, 5);
        assertTrue(lock.popupWindow.isShowing());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void fingerprintAfterTheSplashOpensTheMainScreen() {
        PasswordStore.getInstance().setPasswordPattern(true).setRealPassword("0125").save();
        // Declares the fingerprint feature, detected hardware and one enrolled fingerprint, so the
        // screen offers fingerprint unlock.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        PasswordActivity lock = open(PasswordActivity.class, null);
        // Ten seconds of idle lets the timed splash pass before the fingerprint tip is checked.
        idle(10000);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.finger_tips).getVisibility());
        // Reports success to the callback the screen registered with the fingerprint manager.
        sensor.authenticationSucceeds();
        assertMainScreenOpened(lock);
    }
}
