/*
 * Turns a drawn lock pattern into a digit string and then records it, confirms and saves it, or
 * checks it to unlock, depending on the inherited mode field. LockPatternView reports a finished
 * pattern to listener.onPatternDetected, which compares strings and writes through the
 * PasswordStore singleton. It reports back through passwordListener: onCancel on success and
 * onSubmit after repeated misses. setStatus switches mode and prompt, while mode, realStatus,
 * missCount and passwordListener come from PasswordView.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.util.PasswordStore;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Pattern entry with three modes held in the mode field: 0 records a new pattern, 1 confirms it, 2
 * unlocks against the stored real and fake patterns.
 */
public class PatternPasswordView extends PasswordView {
    private LockPatternView patternView;
    public TextView tipsView;
    /**
     * Holds the first entry from mode 0 until mode 1 compares the second entry against it. It
     * starts empty.
     */
    private String patternPassword = "";

    public PatternPasswordView(Context context) {
        this(context, null);
    }

    public PatternPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // Encodes each cell as its index in the 3x3 grid
    private String patternToString(List<LockPatternView.Cell> pattern) {
        String str = "";
        for (LockPatternView.Cell cell : pattern) {
            // Each index is 0 to 8, a single digit, so the string has one character per cell. For
            // example, cells (0,0), (1,1), (2,2) give "048".
            str += cell.row * 3 + cell.column;
        }
        return str;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pattern_input, this);
        tipsView = findViewById(R.id.pattern_input_title);
        patternView = findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(listener);
    }

    /**
     * One shared Runnable is posted 500 ms after each recorded, mismatched or too-short pattern,
     * so the result stays visible before the grid is wiped. Posting it on patternView runs it on
     * the UI thread.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };


    LockPatternView.OnPatternListener listener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Null patterns and patterns of fewer than four cells go to the too-short branch in
            // every mode. They never touch the store or missCount.
            if (pattern != null && pattern.size() >= 4) {
                switch (mode) {
                    case 0:
                        // Moves to mode 1 through setStatus, which also resets the prompt text and
                        // colour.
                        patternPassword = patternToString(pattern);
                        setStatus(1);
                        patternView.postDelayed(clearTask, 500);

                        break;
                    case 1:
                        if (patternPassword.equals(patternToString(pattern))) {
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                            passwordListener.onCancel();
                            // realStatus decides which slot the confirmed pattern fills. True
                            // saves it as the real password, marks the pattern type, broadcasts
                            // "word_change" and shows tips. False saves it as the fake password
                            // only.
                            if (realStatus) {
                                PasswordStore.getInstance().setPasswordPattern(true);
                                PasswordStore store = PasswordStore.getInstance();
                                store.setRealPassword(patternPassword);
                                store.save();
                                Intent intent = new Intent("word_change");
                                getContext().sendBroadcast(intent);
                                showTips();
                            } else {
                                PasswordStore store = PasswordStore.getInstance();
                                store.setFakePassword(patternPassword);
                                store.save();
                            }

                        } else {

                            // The error colour stays until setStatus runs again. The mode stays 1,
                            // so the next pattern is compared with the same first entry.
                            tipsView.setTextColor(Color.parseColor("#f4511e"));
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            tipsView.setText(R.string.pattern_not_match_retry_input);
                            patternView.postDelayed(clearTask, 500);

                        }
                        break;
                    case 2:
                        // The real password is checked before the fake one, so if both hold the
                        // same string the real branch wins and MainApp.enabled becomes true. A
                        // fake match sets it false and logs "fake_pin_enter".
                        if (PasswordStore.getInstance().getRealPassword().equals(patternToString(pattern))) {
                            MainApp.enabled = true;
                            if (null != passwordListener) {
                                passwordListener.onCancel();
                            }
                        } else if (PasswordStore.getInstance().getFakePassword().equals(patternToString(pattern))) {
                            MainApp.enabled = false;
                            MobclickAgent.onEvent(getContext(), "fake_pin_enter");
                            if (null != passwordListener) {
                                passwordListener.onCancel();
                            }
                        } else {

                            tipsView.setTextColor(Color.parseColor("#f4511e"));
                            tipsView.setText(R.string.pattern_not_match_retry);
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            patternView.postDelayed(clearTask, 500);
                            // missCount counts misses and is not reset on success. On every second
                            // miss it returns to 0 and onSubmit is called.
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
            } else {
                tipsView.setTextColor(Color.parseColor("#f4511e"));
                tipsView.setText(R.string.pattern_not_match_min_length);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                patternView.postDelayed(clearTask, 500);

            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        @Override
        public void onPatternCleared() {

        }
    };

    @Override
    public void setPasswordListener(PasswordListener listener) {
        this.passwordListener = listener;
    }

    /**
     * realStatus is read when a confirmed pattern is saved, so it must be set before mode 1
     * completes.
     */
    @Override
    public void setRealStatus(boolean enabled) {
        this.realStatus = enabled;
    }

    /**
     * Sets mode and its prompt. A status other than 0, 1 or 2 changes mode but leaves the text as
     * it was, and onPatternDetected then ignores valid patterns.
     */
    @Override
    public void setStatus(int status) {
        this.mode = status;
        switch (mode) {
            case 0:
                tipsView.setTextColor(Color.parseColor("#ffffff"));
                tipsView.setText(R.string.secondary_pattern_password_input);
                break;
            case 1:
                tipsView.setTextColor(Color.parseColor("#ffffff"));
                tipsView.setText(R.string.pattern_affirm_input);
                break;
            case 2:
                tipsView.setTextColor(Color.parseColor("#ffffff"));
                tipsView.setText(R.string.pattern_code_input);
                break;
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden tip takes no layout space.
     */
    @Override
    public void setTipsVisiable(boolean visiable) {
        tipsView.setVisibility(visiable ? VISIBLE : GONE);
    }

}
