/*
 * Sets the text color to the theme color from AppConfig at construction. Because nothing updates
 * it later, a theme change shows only after refreshColor is called on the view.
 */
package com.quaviro.privacy.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quaviro.privacy.util.AppConfig;

public class ThemeTextColor extends AppCompatTextView {

	public ThemeTextColor(Context context) {
		this(context, null);
	}

	public ThemeTextColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColor();
	}

	private void initColor() {
		setTextColor(AppConfig.getInstance().getThemeColor());
	}

	public void refreshColor() {
		setTextColor(AppConfig.getInstance().getThemeColor());
	}
}
