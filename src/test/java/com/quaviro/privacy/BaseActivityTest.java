/*
 * Each test stores an email and a security question (an empty string leaves one unset), builds an
 * About screen, calls checkSecuritySetup and reads the dialog or the intent that results. With
 * both set, a choice dialog appears. With one set, its screen opens straight away. With neither
 * set, a dialog leads to About.
 */
package com.quaviro.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quaviro.privacy.ui.AboutActivity;
import com.quaviro.privacy.ui.EmailActivity;
import com.quaviro.privacy.ui.PasswordProtectActivity;
import com.quaviro.privacy.util.PasswordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The forgotten-password flow (BaseActivity.checkSecuritySetup) from a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The singletons are reset both before and after each test, so stored values cannot leak into
     * or out of it.
     */
    @Before
    @After
    public void fresh() throws Exception {
        FreshState.reset();
    }

    private BaseActivity forgot(String email, String question) {
        // The values are set on the live instance, which checkSecuritySetup then reads.
        PasswordStore.getInstance().setEmail(email).setPasswordProblem(question);
        BaseActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.checkSecuritySetup();
        // Running the looper lets any posted dialog or activity start take place before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void bothSetOffersAChoice() {
        BaseActivity activity = forgot("me@example.com", "Pet?");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password_setting entry should start PasswordProtectActivity with type_key 1 and
        // close the dialog.
        dialog.findViewById(R.id.password_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordProtectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type_key", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneSetOpensItsScreen() {
        // Each call to forgot builds a new activity, so each shadow's queue holds only its own
        // intent, even though nothing is reset between the two calls.
        Intent next = shadowOf(forgot("me@example.com", "")).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isfind", false));
        next = shadowOf(forgot("", "Pet?")).getNextStartedActivity();
        assertEquals(PasswordProtectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noneSetLeadsToAbout() {
        BaseActivity activity = forgot("", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts About, which is then built from the very intent that was
        // queued, so the test also checks that the screen renders its version text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
