/*
 * A tile for one launcher entry: a vertical, centred LinearLayout holding an icon over a centred
 * label on a fixed background drawable, with bind setting both and the selected state.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.privacy.R;

/**
 * One launcher entry on the disguise screen: its icon and label; selected marks the active one.
 */
public class FakeAppItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;

    public FakeAppItemView(Context context) {
        this(context, null);
    }

    public FakeAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.fake_item_bg);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(labelView);
    }

    /**
     * icon is a drawable resource id. setSelected on a ViewGroup also passes the state to the icon
     * and the label, so each of them can reflect the active entry.
     */
    public void bind(int icon, String label, boolean selected) {
        iconView.setImageResource(icon);
        labelView.setText(label);
        setSelected(selected);
    }
}
