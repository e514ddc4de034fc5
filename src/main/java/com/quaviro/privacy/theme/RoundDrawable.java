package com.quaviro.privacy.theme;

import android.graphics.drawable.GradientDrawable;

import com.quaviro.privacy.util.AppConfig;

/**
 * A button background with rounded corners in the theme colour.
 */
public class RoundDrawable extends GradientDrawable {

    public RoundDrawable(int radius) {
        setCornerRadius(radius);
        setColor(AppConfig.getInstance().getThemeColor());
    }
}
