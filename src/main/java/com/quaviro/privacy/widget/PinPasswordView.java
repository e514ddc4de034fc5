/*
 * A six-digit PIN keypad that records, confirms or checks a PIN according to the inherited mode.
 * Every key press goes through keyListener, which edits pinView's text and calls verifyInput as
 * soon as that text is exactly six characters long. verifyInput compares against the PasswordStore
 * singleton, saves new PINs and reports to passwordListener. Hints go through setHint, which also
 * shakes the input, and the animating flag drops key presses until the shake ends.
 */
package com.quaviro.privacy.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PasswordStore;
import com.umeng.analytics.MobclickAgent;

public class PinPasswordView extends PasswordView {
    private TextView pinView;
    private TextView toggleView;
    /**
     * Keeps the first six-digit entry from mode 0 for the confirmation in mode 1.
     */
    private String pinStr = "";
    /**
     * Set by shakeInput and cleared when the animation ends or is cancelled. While it is true,
     * every key press is dropped.
     */
    private boolean animating = false;

    public PinPasswordView(Context context) {
        this(context, null);
    }

    public PinPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * All keys share keyListener, which tells them apart by view id. action_del is the show/hide
     * toggle, not a delete key.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pin_input, this);
        pinView = findViewById(R.id.pin_input);
        toggleView = findViewById(R.id.action_del);
        toggleView.setOnClickListener(keyListener);
        findViewById(R.id.action_1).setOnClickListener(keyListener);
        findViewById(R.id.action_2).setOnClickListener(keyListener);
        findViewById(R.id.action_3).setOnClickListener(keyListener);
        findViewById(R.id.action_4).setOnClickListener(keyListener);
        findViewById(R.id.action_5).setOnClickListener(keyListener);
        findViewById(R.id.action_6).setOnClickListener(keyListener);
        findViewById(R.id.action_7).setOnClickListener(keyListener);
        findViewById(R.id.action_8).setOnClickListener(keyListener);
        findViewById(R.id.action_9).setOnClickListener(keyListener);
        findViewById(R.id.action_0).setOnClickListener(keyListener);
        findViewById(R.id.action_backspace).setOnClickListener(keyListener);
        findViewById(R.id.action_clear).setOnClickListener(keyListener);
    }

    View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dropping taps during the shake keeps the text and verifyInput from changing while
            // the field is being scrolled.
            if (animating) {
                return;
            }
            int id = v.getId();

            switch (id) {
                case R.id.action_clear:
                    clearInput();
                    break;
                case R.id.action_0:
                    pinView.setText(pinView.getText() + "0");
                    break;
                case R.id.action_1:
                    pinView.setText(pinView.getText() + "1");
                    break;
                case R.id.action_2:
                    pinView.setText(pinView.getText() + "2");
                    break;
                case R.id.action_3:
                    pinView.setText(pinView.getText() + "3");
                    break;
                case R.id.action_4:
                    pinView.setText(pinView.getText() + "4");
                    break;
                case R.id.action_5:
                    pinView.setText(pinView.getText() + "5");
                    break;
                case R.id.action_6:
                    pinView.setText(pinView.getText() + "6");
                    break;
                case R.id.action_7:
                    pinView.setText(pinView.getText() + "7");
                    break;
                case R.id.action_8:
                    pinView.setText(pinView.getText() + "8");
                    break;
                case R.id.action_9:
                    pinView.setText(pinView.getText() + "9");
                    break;
                case R.id.action_backspace:
                    // Backspace on empty text does nothing. Otherwise it drops the last character,
                    // so "1234" becomes "123".
                    String pinstr = pinView.getText().toString();
                    if (!TextUtils.isEmpty(pinstr)) {
                        pinView.setText(pinstr.subSequence(0, pinstr.length() - 1));
                    }
                    break;
                case R.id.action_del:
                    // Switches between plain and masked display and leaves the text itself
                    // unchanged.
                    toggleView.setSelected(!toggleView.isSelected());
                    if (toggleView.isSelected()) {
                        pinView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        pinView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
            }

            // Runs after every key, including the toggle, so pressing the toggle with six digits
            // present verifies them again. A seventh character, possible when a successful check
            // leaves the field filled, makes the length seven, which is never verified.
            if (!TextUtils.isEmpty(pinView.getText().toString()) && pinView.getText().toString().length() == 6) {
                verifyInput(pinView.getText().toString());
            }
        }
    };

    private void verifyInput(String s) {
        switch (mode) {
            case 0:

                // When setting the fake PIN (realStatus false), a PIN equal to the real one is
                // refused and the entry prompt is shown again. When setting the real PIN, one
                // equal to the fake PIN is refused with a mismatch hint.
                if (realStatus || !s.equals(PasswordStore.getInstance().getRealPassword())) {

                    if (realStatus && s.equals(PasswordStore.getInstance().getFakePassword())) {
                        clearInput();
                        setHint(R.string.pin_not_match_retry);
                        return;
                    }

                    // mode is set directly instead of through setStatus, so the confirmation hint
                    // is set explicitly below.
                    pinStr = s;
                    mode = 1;
                    clearInput();
                    setHint(R.string.pin_affirm_input);
                } else {
                    clearInput();
                    setHint(R.string.pin_code_input);
                }
                break;
            case 1:
                // realStatus true stores the PIN as real, marks the PIN type with
                // setPasswordPattern(false) and broadcasts "word_change". False stores it as fake
                // only. On a mismatch the view stays in mode 1 and keeps pinStr, so only the
                // confirmation is retried.
                if (pinStr.equals(s)) {
                    if (realStatus) {
                        PasswordStore.getInstance().setPasswordPattern(false);
                        PasswordStore store = PasswordStore.getInstance();
                        store.setRealPassword(s);
                        store.save();
                        Intent intent = new Intent("word_change");
                        getContext().sendBroadcast(intent);
                    } else {
                        PasswordStore store = PasswordStore.getInstance();
                        store.setFakePassword(s);
                        store.save();
                    }

                    if (null != passwordListener) {
                        passwordListener.onCancel();
                    }
                    showTips();
                } else {
                    clearInput();
                    setHint(R.string.pin_not_match_retry_input);
                }

                break;
            case 2:
                // The real PIN is compared first, so identical real and fake values always take
                // the real branch. A fake match sets MainApp.enabled false and logs
                // "fake_pin_enter".
                if (s.equals(PasswordStore.getInstance().getRealPassword())) {
                    MainApp.enabled = true;
                    if (null != passwordListener) {
                        passwordListener.onCancel();
                    }
                } else if (s.equals(PasswordStore.getInstance().getFakePassword())) {
                    MainApp.enabled = false;
                    MobclickAgent.onEvent(getContext(), "fake_pin_enter");
                    if (null != passwordListener) {
                        passwordListener.onCancel();
                    }
                } else {
                    clearInput();
                    setHint(R.string.pin_not_match);
                    // missCount is not reset on success. Every second miss resets it to 0 and calls
                    // onSubmit.
                    missCount++;
                    if (missCount >= 2) {
                        missCount = 0;
                        if (null != passwordListener) {
                            passwordListener.onSubmit();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Emptying the text never triggers verification, because only a length of exactly six does.
     */
    public void clearInput() {
        pinView.setText("");
    }

    /**
     * The scroll offset goes 0, then dpToPx(20), then 0; on a screen where 20 dp is 60 px, that is
     * 0 to 60 to 0. A 50 ms duration with a repeat count of 5 plays six runs, about 300 ms in all.
     * REVERSE plays every other run backwards, which looks the same with these symmetric values.
     */
    private void shakeInput() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, DensityUtils.dpToPx(getContext(), 20), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinView.scrollTo((Integer) animation.getAnimatedValue(), pinView.getScrollY());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(50);
        valueAnimator.setRepeatCount(5);
        valueAnimator.start();
    }

    /**
     * Every hint change shakes the input, including the prompt set by setStatus, so key presses
     * are ignored for about 300 ms afterwards.
     */
    public void setHint(int hint) {
        pinView.setHint(hint);
        shakeInput();
    }

    @Override
    public void setPasswordListener(PasswordListener listener) {
        this.passwordListener = listener;
    }

    /**
     * Read both by the mode 0 check and by the mode 1 save, so it must be set before entry starts.
     */
    @Override
    public void setRealStatus(boolean enabled) {
        this.realStatus = enabled;
    }

    /**
     * Mode 0 shows the set prompt. Any other mode, including 2, shows the confirm prompt.
     */
    @Override
    public void setStatus(int status) {
        this.mode = status;
        setHint(mode == 0 ? R.string.pin_code_input_for_set : R.string.pin_password_confirm_input);
    }

}
