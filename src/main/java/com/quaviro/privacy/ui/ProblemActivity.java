/*
 * Shows a tip card for each setup item that is still open, added once in onCreate: type 3 when no
 * email is stored, 4 when no password problem is stored, and 2 when the notification listener
 * isn't enabled. Changes made while the screen is open don't update the cards. Opening the screen
 * also records an analytics event.
 */
package com.quaviro.privacy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.widget.TipCardView;
import com.umeng.analytics.MobclickAgent;

public class ProblemActivity extends BaseActivity {
    private LinearLayout container;

    private void addTip(int type) {
        // Each card is built with a second argument of 2 and stacked full width, with a 6dp top
        // margin and 10dp side margins.
        TipCardView view = new TipCardView(this, 2);
        view.setStep(type);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = DensityUtils.dpToPx(this, 6.0F);
        llp.leftMargin = DensityUtils.dpToPx(this, 10.0F);
        llp.rightMargin = DensityUtils.dpToPx(this, 10.0F);
        this.container.addView(view, llp);
    }


    /**
     * Cards appear in the order 3, 4, 2, and any of them may be absent, so the screen can be
     * empty.
     */
    private void addOpenTips() {
        if (TextUtils.isEmpty(PasswordStore.getInstance().getEmail())) {
            addTip(3);
        }
        if (TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem())) {
            addTip(4);
        }
        if (!PermissionUtils.isNotificationListenerEnabled()) {
            addTip(2);
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_problems);
        container = findViewById(R.id.container);
        addOpenTips();
        MobclickAgent.onEvent(this, "problem_detail");
    }
}
