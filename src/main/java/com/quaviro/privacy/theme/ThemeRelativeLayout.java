/*
 * Paints its own background with the theme color from AppConfig. The color is read once in the
 * constructor and again only on refreshColor, which ThemeActivity calls after a swatch is chosen.
 */
package com.quaviro.privacy.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quaviro.privacy.util.AppConfig;

public class ThemeRelativeLayout extends RelativeLayout {

    public ThemeRelativeLayout(Context context) {
        this(context, null);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColor();
    }

    private void initColor() {
        setBackgroundColor(AppConfig.getInstance().getThemeColor());
    }

    public void refreshColor() {
        setBackgroundColor(AppConfig.getInstance().getThemeColor());
    }
}
