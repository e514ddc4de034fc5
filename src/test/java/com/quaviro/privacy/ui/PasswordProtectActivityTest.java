/*
 * Covers the security question screen. type_key 0 saves a question and answer; after a reload,
 * type_key 1 shows the question, keeps the password hidden for a wrong answer and reveals the
 * stored pattern for the right one. A second test checks that recreating the screen leaves one
 * fragment.
 */
package com.quaviro.privacy.ui;

import static com.quaviro.privacy.ui.LockTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.PasswordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordProtectActivityTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    /**
     * The type_key extra selects the mode; a short idle lets posted setup run.
     */
    private static PasswordProtectActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordProtectActivity.class).putExtra("type_key", type);
        PasswordProtectActivity activity = Robolectric.buildActivity(PasswordProtectActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    @Test
    public void aQuestionSetIsAskedAndTheRightAnswerGivesThePatternBack() {
        // Only this test mounts a card; the rotation test needs no stored data.
        LockTestHost.mount(sdcard.getRoot());
        PasswordStore.getInstance().setPasswordPattern(true).setRealPassword("0125").save();

        PasswordProtectActivity set = open(0);
        ((EditText) set.findViewById(R.id.problem_input)).setText("first pet?");
        ((EditText) set.findViewById(R.id.answer_input)).setText("rex");
        set.findViewById(R.id.save_btn).performClick();
        assertTrue(set.isFinishing());

        // A reload makes the verify screen read the question from the card, not from memory.
        LockTestHost.restartStore();
        PasswordProtectActivity verify = open(1);
        assertEquals("first pet?", ((TextView) verify.findViewById(R.id.problem_text)).getText().toString());
        TextView password = verify.findViewById(R.id.password_text);
        ((EditText) verify.findViewById(R.id.answer_input)).setText("cat");
        verify.findViewById(R.id.verify_btn).performClick();
        // A wrong answer leaves the password hidden.
        assertEquals(View.GONE, password.getVisibility());
        ((EditText) verify.findViewById(R.id.answer_input)).setText("rex");
        verify.findViewById(R.id.verify_btn).performClick();
        // cells 0,1,2,5 are dots 1,4,7,8 when numbered down each column
        assertTrue(password.getText().toString().endsWith("1478"));
    }

    @Test
    public void aRotatedScreenShowsOneForm() {
        // Recreating stands in for a rotation; exactly one fragment shows the form was not added a
        // second time.
        ActivityController<PasswordProtectActivity> screen = Robolectric.buildActivity(PasswordProtectActivity.class).setup();
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }
}
