/*
 * Checks TipCardView as the carousel uses it with tip index 1. Dismissing the email tip (step 3)
 * must report that step to the remove listener and keep the tip out of a TipList built afterwards.
 * Tapping the restore tip's title (step 5) must start DataBackUpActivity. FreshState.reset runs
 * around each test, so a stored dismissal does not carry over.
 */
package com.quaviro.privacy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quaviro.privacy.FreshState;
import com.quaviro.privacy.R;
import com.quaviro.privacy.model.TipList;
import com.quaviro.privacy.ui.AboutActivity;
import com.quaviro.privacy.ui.DataBackUpActivity;
import com.quaviro.privacy.util.PasswordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Tip cards as the main screen's carousel shows them (tip index 1). */
@RunWith(RobolectricTestRunner.class)
public class TipCardViewTest {

    /**
     * One method serves as both set-up and tear-down, so each test starts from, and leaves behind,
     * a reset state.
     */
    @Before
    @After
    public void fresh() throws Exception {
        FreshState.reset();
    }

    @Test
    public void dismissedTipStaysAway() {
        // With the email cleared, addEmailItem is expected to add one item of type 3, the same
        // step the card dismisses below.
        PasswordStore.getInstance().setEmail("");
        TipList before = new TipList(1);
        before.addEmailItem();
        assertEquals(3, before.items.get(0).type);

        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final List<Integer> removed = new ArrayList<>();
        TipCardView card = new TipCardView(activity, 1).setRemoveListener(new TipCardView.OnRemoveListener() {
            @Override
            public void remove(int step) {
                removed.add(step);
            }
        });
        card.setStep(3);
        // Clicking btn_next on step 3 is the dismissal; the listener must receive that step
        // number.
        card.findViewById(R.id.btn_next).performClick();
        assertEquals(3, (int) removed.get(0));

        // A new TipList built after the click still adds nothing, so the dismissal outlives the
        // card that made it.
        TipList after = new TipList(1);
        after.addEmailItem();
        assertTrue(after.items.isEmpty());
    }

    @Test
    public void restoreTipOpensBackupScreen() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TipCardView card = new TipCardView(activity, 1);
        card.setStep(5);
        // Robolectric records the intent the click starts; getNextStartedActivity returns it for
        // the check on its component.
        card.findViewById(R.id.tips_title).performClick();
        assertEquals(DataBackUpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
