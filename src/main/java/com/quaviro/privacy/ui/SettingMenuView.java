/*
 * Builds the drawer entirely in code: a white vertical layout with a 120 dp themed header showing
 * the app name, above a ListView that takes the remaining height. The constructor fills the
 * MenuAdapter in display order. It keeps references to the password-style entry and the switch row
 * so refreshTitles can update their subtitle and enabled state from PasswordStore and AppConfig.
 * refresh also recolours the header, for use after the theme changes.
 */
package com.quaviro.privacy.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.MenuAdapter;
import com.quaviro.privacy.model.TipHint;
import com.quaviro.privacy.theme.ThemeRelativeLayout;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PasswordStore;
import com.quaviro.privacy.util.PermissionUtils;

/**
 * The main screen's drawer: a header in the theme colour over the list of settings entries. Each
 * entry is a TipHint whose iconRes is the entry number MenuAdapter acts on; priority 1 is the
 * switch row.
 */
public class SettingMenuView extends LinearLayout {
    private ThemeRelativeLayout header;
    private MenuAdapter adapter;
    /**
     * Kept so its subtitle can be rewritten whenever the password style changes.
     */
    private TipHint styleHint;
    /**
     * The switch row; its enabled field mirrors AppConfig.isOptionChecked.
     */
    private TipHint optionHint;

    public SettingMenuView(Context context) {
        this(context, null);
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // A clickable view consumes the touches that reach it, so taps on empty drawer space do
        // not fall through to the content beneath.
        setClickable(true);

        header = new ThemeRelativeLayout(context);
        TextView appName = new TextView(context);
        appName.setText(PermissionUtils.getAppName());
        appName.setTextColor(Color.WHITE);
        appName.setTextSize(20);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(appName, nameParams);
        // The header height is fixed in dp; for example, at density 2.0 dpToPx gives 240 px.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 120)));

        ListView listView = new ListView(context);
        adapter = new MenuAdapter(context);
        // The order of addItem calls is the on-screen order; the entry numbers passed to hint are
        // not sequential and do not follow that order.
        styleHint = hint(R.string.menu_password_style, 0, 0);
        adapter.addItem(styleHint);
        adapter.addItem(hint(R.string.menu_fake_password, 2, 0).setSubtitle(context.getString(R.string.menu_fake_password_sub)));
        adapter.addItem(hint(R.string.menu_security_question, 1, 0).setSubtitle(context.getString(R.string.menu_security_question_sub)));
        adapter.addItem(hint(R.string.menu_email, 12, 0).setSubtitle(context.getString(R.string.menu_email_sub)));
        adapter.addItem(hint(R.string.menu_disguise, 10, 0));
        adapter.addItem(hint(R.string.menu_theme, 13, 0));
        adapter.addItem(hint(R.string.menu_backup, 14, 0));
        adapter.addItem(hint(R.string.menu_restore, 3, 0));
        optionHint = hint(R.string.menu_option, 11, 1).setSubtitle(context.getString(R.string.menu_option_sub));
        adapter.addItem(optionHint);
        adapter.addItem(hint(R.string.menu_settings, 15, 0));
        adapter.addItem(hint(R.string.menu_share, 4, 0));
        adapter.addItem(hint(R.string.menu_rate, 7, 0));
        adapter.addItem(hint(R.string.menu_about, 5, 0));
        listView.setAdapter(adapter);
        // A height of 0 with weight 1 gives the list all the height left under the header.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Fills the two dynamic entries before the first draw; until then the style entry has no
        // subtitle.
        refreshTitles();
    }

    /**
     * The TipHint title is resolved from the string resource at build time, so a locale change
     * needs a new view.
     */
    private TipHint hint(int nameRes, int entry, int priority) {
        return new TipHint(getContext().getString(nameRes), entry, priority);
    }

    /**
     * Shows the current password style under its entry and the stored state of the switch row.
     */
    public void refreshTitles() {
        styleHint.setSubtitle(getContext().getString(PasswordStore.getInstance().isPasswordPattern()
                ? R.string.menu_style_pattern : R.string.menu_style_pin));
        // The field is set directly, so the notifyDataSetChanged below is what makes the list
        // redraw it.
        optionHint.enabled = AppConfig.getInstance().isOptionChecked();
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-applies the theme colour and the entries' texts.
     */
    public void refresh() {
        header.refreshColor();
        refreshTitles();
    }
}
