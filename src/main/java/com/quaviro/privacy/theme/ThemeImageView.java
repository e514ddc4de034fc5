/*
 * Draws an image tinted with the theme color from AppConfig as a color filter. The color is read
 * once at construction and again only when refreshColor is called, so a theme change does not show
 * until refreshColor runs.
 */
package com.quaviro.privacy.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.quaviro.privacy.util.AppConfig;

public class ThemeImageView extends AppCompatImageView {

    public ThemeImageView(Context context) {
        this(context, null);
    }

    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColor();
    }

    private void initColor() {
        setColorFilter(AppConfig.getInstance().getThemeColor());
    }

    public void refreshColor() {
        setColorFilter(AppConfig.getInstance().getThemeColor());
    }

}
