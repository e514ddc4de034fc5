/*
 * Checks the page shown after an operation finishes. AboutActivity.showResultPage starts
 * ResultActivity, and the test builds that activity from the captured intent and then idles the
 * main looper so posted work such as the notice dialog runs. The tip cards depend on the
 * PasswordStore email and question, and MainApp.enabled is a static flag the test switches and
 * restores. FreshState.reset runs before and after each test so these values do not leak between
 * tests.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.FreshState;
import com.quaviro.privacy.R;
import com.quaviro.privacy.dialog.NoticeDialog;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.widget.TipCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The result page after an operation: title, tip cards, the notice once, the ad. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Before
    @After
    public void fresh() throws Exception {
        FreshState.reset();
    }

    private ResultActivity showResult(String message) {
        // A real host is used so the intent carries exactly what showResultPage puts in it; the
        // message becomes the page title.
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        host.showResultPage(message, true, true);
        Intent next = shadowOf(host).getNextStartedActivity();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private int noticeCount() {
        int count = 0;
        // Counts every NoticeDialog shown since the reset, so a second notice from a later result
        // page would raise the count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NoticeDialog) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void showsTipsNoticeOnceAndAd() {
        MainApp.enabled = true;
        // An empty email and question make the email and question tips appear, giving five cards.
        PasswordStore.getInstance().setEmail("").setPasswordProblem("");
        ResultActivity result = showResult("2 files hidden");

        assertEquals("2 files hidden", ((TextView) result.findViewById(R.id.titleText)).getText().toString());
        // disguise, restore, email, question and backup tips, in that order
        ViewGroup tips = result.findViewById(R.id.tipsContainer);
        assertEquals(5, tips.getChildCount());
        assertTrue(tips.getChildAt(0) instanceof TipCardView);
        // The third card is the email tip, titled with email_warning_desc.
        assertEquals(result.getString(R.string.email_warning_desc),
                ((TextView) tips.getChildAt(2).findViewById(R.id.title)).getText().toString());
        ViewGroup ad = result.findViewById(R.id.adContent);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // With the flag on, the ad container is visible and holds one child view.
        assertEquals(1, ad.getChildCount());

        assertEquals(1, noticeCount());
        // tvSure closes the notice, and back then finishes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        result.findViewById(R.id.backBtn).performClick();
        assertTrue(result.isFinishing());

        // with email and question set, only the disguise and restore tips; the notice stays away
        PasswordStore.getInstance().setEmail("me@example.com").setPasswordProblem("Pet?");
        MainApp.enabled = false;
        assertEquals(2, ((ViewGroup) showResult("done").findViewById(R.id.tipsContainer)).getChildCount());
        assertEquals(1, noticeCount());
        // The flag is set back here, and the reset after the test also runs.
        MainApp.enabled = true;
    }
}
