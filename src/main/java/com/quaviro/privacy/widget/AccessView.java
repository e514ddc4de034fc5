package com.quaviro.privacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quaviro.privacy.R;

/**
 * The app lock header's "grant permissions" row; a tap goes to the header's listener.
 */
public class AccessView extends LinearLayout {

    public AccessView(Context context) {
        this(context, null);
    }

    public AccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_access, this);
        setClickable(true);
    }
}
