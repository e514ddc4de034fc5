package com.quaviro.privacy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quaviro.privacy.R;

/**
 * The fingerprint prompt under the lock screen; setTips shows the result of a failed attempt.
 */
public class FingerTipsView extends TextView {

    public FingerTipsView(Context context) {
        this(context, null);
    }

    public FingerTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.finger_tips_touch);
    }

    /**
     * @param code 1 an error (the sensor gave up, use the password), 2 a finger not recognised
     */
    public void setTips(int code) {
        setTextColor(Color.parseColor("#f4511e"));
        setText(code == 1 ? R.string.finger_tips_error : R.string.finger_tips_not_match);
    }
}
