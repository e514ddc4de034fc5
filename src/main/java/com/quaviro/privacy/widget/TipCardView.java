/*
 * A single dismissible tip card whose content and actions depend on a step number. setStep fills
 * the image, title, subtitle and action text for steps 0 and 2 to 6, and for all of these except 6
 * it logs an impression event with tipIndex appended. A tap on the title opens the screen for that
 * step. The next button records the dismissal in AppConfig and then tells removeListener which
 * step was removed. Clicks read the step field, so setStep should run before the card can be
 * tapped.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.theme.ThemeImageView;
import com.quaviro.privacy.theme.ThemeTextColor;
import com.quaviro.privacy.ui.DataBackUpActivity;
import com.quaviro.privacy.ui.EmailActivity;
import com.quaviro.privacy.ui.FakeSetActivity;
import com.quaviro.privacy.ui.PasswordProtectActivity;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.PermissionUtils;
import com.umeng.analytics.MobclickAgent;

public class TipCardView extends FrameLayout {
    ThemeImageView imageView;
    ThemeTextColor titleView;
    TextView subtitleView;
    TextView actionView;

    /**
     * Defaults to 0 until setStep runs, so a tap before that acts as the backup tip.
     */
    private int step;
    /**
     * Appended to event names. With tipIndex 1, a title tap on step 4 logs "problem_tips_ck1".
     */
    private int tipIndex;
    private OnRemoveListener removeListener;

    public TipCardView(Context context, int tipIndex) {
        super(context);
        this.tipIndex = tipIndex;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tips_card, this);
        titleView = findViewById(R.id.tips_title);
        subtitleView = findViewById(R.id.title);
        imageView = findViewById(R.id.tips_image);
        actionView = findViewById(R.id.btn_action);

        titleView.setOnClickListener(clickListener);
        View nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);
        // Cards at index 0 or 2 have no next button, so they never reach dismissTip or
        // removeListener through this card.
        if (tipIndex == 0 || tipIndex == 2) {
            nextButton.setVisibility(GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only tips_title and btn_next carry this listener. actionView only shows text.
            switch (view.getId()) {
                case R.id.tips_title:
                    // Steps 0 and 5 both open the backup screen but log different events. Step 6
                    // logs without tipIndex, and a step outside the listed values does nothing.
                    switch (step) {
                        case 6:
                            getContext().startActivity(new Intent(getContext(), FakeSetActivity.class));
                            MobclickAgent.onEvent(getContext(), "fake_tips_ck");
                            break;
                        case 4:
                            Intent protectIntent = new Intent(getContext(), PasswordProtectActivity.class);
                            protectIntent.putExtra("type_key", 0);
                            getContext().startActivity(protectIntent);
                            MobclickAgent.onEvent(getContext(), "problem_tips_ck" + tipIndex);
                            break;
                        case 3:
                            getContext().startActivity(new Intent(getContext(), EmailActivity.class));
                            MobclickAgent.onEvent(getContext(), "email_tips_ck" + tipIndex);
                            break;
                        case 0:
                            getContext().startActivity(new Intent(getContext(), DataBackUpActivity.class));
                            MobclickAgent.onEvent(getContext(), "backup_tips_ck" + tipIndex);
                            break;
                        case 5:
                            getContext().startActivity(new Intent(getContext(), DataBackUpActivity.class));
                            MobclickAgent.onEvent(getContext(), "safe_tips_ck" + tipIndex);
                            break;
                        case 2:
                            PermissionUtils.openNotificationListenerSettings(getContext());
                            MobclickAgent.onEvent(getContext(), "notify_tips_ck" + tipIndex);
                            break;
                    }
                    break;
                case R.id.btn_next:
                    // dismissTip runs for every step before the event and the callback. Steps 5
                    // and 6 log no next event.
                    AppConfig.getInstance().dismissTip(step);
                    switch (step) {
                        case 3:
                            MobclickAgent.onEvent(getContext(), "email_tips_next");
                            break;
                        case 0:
                            MobclickAgent.onEvent(getContext(), "backup_tips_next");
                            break;
                        case 2:
                            MobclickAgent.onEvent(getContext(), "notify_tips_next");
                            break;
                        case 4:
                            MobclickAgent.onEvent(getContext(), "problem_tips_next");
                            break;
                    }

                    // The listener is optional. Without it, the card stays on screen after
                    // dismissal, because nothing here removes it.
                    if (null != removeListener) {
                        removeListener.remove(step);
                    }
                    break;
            }
        }
    };

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public TipCardView setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
        return this;
    }

    public void setStep(int step) {
        this.step = step;
        // Theme colours are refreshed before the new content is set, so each setStep call picks up
        // the current theme.
        imageView.refreshColor();
        titleView.refreshColor();
        // A step outside 0 and 2 to 6 only refreshes the colours and keeps the previous content.
        switch (step) {
            case 6:
                imageView.setImageResource(R.drawable.tips_safe_mode);
                titleView.setText(R.string.tips_action);
                subtitleView.setText(R.string.fake_mode_intro);
                actionView.setText(R.string.enable_fake);
                break;
            case 4:
                imageView.setImageResource(R.drawable.protection_icon);
                titleView.setText(R.string.tips_action);
                subtitleView.setText(R.string.proteor_desc);
                actionView.setText(R.string.protect_password_set);
                MobclickAgent.onEvent(getContext(), "problem_tips_im" + tipIndex);
                break;
            case 3:
                imageView.setImageResource(R.drawable.tips_email_icon);
                titleView.setText(R.string.tips_action);
                subtitleView.setText(R.string.email_warning_desc);
                actionView.setText(R.string.config_warning_info_enable);
                MobclickAgent.onEvent(getContext(), "email_tips_im" + tipIndex);
                break;
            case 2:
                imageView.setImageResource(R.drawable.lock_tips_icon);
                titleView.setText(R.string.notify_tips_title);
                subtitleView.setText(R.string.notify_tips_desc);
                actionView.setText(R.string.notify_tips_btn);
                MobclickAgent.onEvent(getContext(), "notify_tips_im" + tipIndex);
                break;
            case 0:
                imageView.setImageResource(R.drawable.backup_tips_icon);
                titleView.setText(R.string.backup_password_title);
                subtitleView.setText(R.string.backup_password_info);
                actionView.setText(R.string.set_backup_password);
                MobclickAgent.onEvent(getContext(), "backup_tips_im" + tipIndex);
                break;
            case 5:
                imageView.setImageResource(R.drawable.tips_safe_mode);
                titleView.setText(R.string.recovery_password);
                subtitleView.setText(R.string.if_you_are_set_is_backup_recover);
                actionView.setText(R.string.restore_password);
                MobclickAgent.onEvent(getContext(), "safe_tips_im" + tipIndex);
                break;

        }

    }

    /**
     * Called with the dismissed card's step, not the card itself.
     */
    public interface OnRemoveListener {
        void remove(int step);
    }

}
