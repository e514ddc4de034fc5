/*
 * Feeds a ListView-style menu of TipHint entries, using priority as the view type and iconRes as
 * an action code; here iconRes is only compared against small integers and never set as an image.
 * Entries with priority 1 are drawn as rows with a switch. All others use a plain row whose
 * subtitle and badge icon depend on the code and on AppConfig and PasswordStore state. A tap on a
 * plain row goes through handleItemClick, which opens an activity, the store page or sharing, or
 * shows a popup with two keypad choices. The popup is kept in popupMenu so menuClickListener can
 * dismiss it, and the email and protection entries require context to be a MainActivity.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.quaviro.privacy.MainActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.ShortActivity;
import com.quaviro.privacy.model.TipHint;
import com.quaviro.privacy.theme.ThemeActivity;
import com.quaviro.privacy.ui.AboutActivity;
import com.quaviro.privacy.ui.DataBackUpActivity;
import com.quaviro.privacy.ui.EmailActivity;
import com.quaviro.privacy.ui.FakeSetActivity;
import com.quaviro.privacy.ui.PasswordProtectActivity;
import com.quaviro.privacy.ui.SettingActivity;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PasswordStore;

import java.util.ArrayList;
import java.util.List;

import lib.share.ShareHelper;

public class MenuAdapter extends BaseAdapter {

    /**
     * Public and mutable; entries are shown in insertion order.
     */
    public List<TipHint> items = new ArrayList<>();

    Context context;
    PopupWindow popupMenu;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void addItem(TipHint tip) {
        items.add(tip);
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell entries apart.
     */
    @Override public long getItemId(int position) {
        return 0;
    }

    /**
     * getItemViewType returns priority directly, so every priority must lie in 0 to 3 to stay
     * within this count.
     */
    @Override public int getViewTypeCount() {
        return 4;
    }

    /**
     * Because the view type equals the priority, a recycled convertView passed to getView comes
     * from a row with the same priority, so switch rows and plain rows never receive each other's
     * layout.
     */
    @Override public int getItemViewType(int position) {
        TipHint tip = (TipHint) getItem(position);
        return tip.priority;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        final TipHint tip = (TipHint) getItem(position);
        // Priority 1 means a switch row; every other priority falls through to the plain row
        // layout.
        if (tip.priority == 1) {
            return bindSwitchItem(convertView, tip);
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_left_item, null);
        }

        ImageView iconView = ((ImageView) convertView.findViewById(R.id.icon));
        TextView nameView = ((TextView) convertView.findViewById(R.id.name));
        TextView subTitleView = ((TextView) convertView.findViewById(R.id.subtitle));

        nameView.setText(tip.name);
        // Only codes 0, 1, 2 and 12 show a subtitle; every other code hides it, which also clears
        // a subtitle left visible on a recycled view.
        if (tip.iconRes == 0 || tip.iconRes == 1 || tip.iconRes == 12 || tip.iconRes == 2) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(tip.subtitle);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        // The icon is hidden first so a recycled row never keeps a stale badge; only codes 12 and
        // 1 may turn it back on.
        iconView.setVisibility(View.GONE);
        if (tip.iconRes == 12) {
            // Example: with the email hint enabled and no email saved, the badge shows; once an
            // email is stored or the hint is disabled, it is hidden.
            iconView.setVisibility(AppConfig.getInstance().isEmailHintEnabled() && TextUtils.isEmpty(PasswordStore.getInstance().getEmail()) ? View.VISIBLE : View.GONE);
        }
        if (tip.iconRes == 1) {
            // Same rule for the protection entry, checking getPasswordProblem instead of the
            // email.
            iconView.setVisibility(AppConfig.getInstance().isProtectHintEnabled() && TextUtils.isEmpty(PasswordStore.getInstance().getPasswordProblem()) ? View.VISIBLE : View.GONE);
        }

        // A new listener is set on every bind, so a recycled row always acts on its current
        // TipHint.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                handleItemClick(v, tip);
            }
        });
        return convertView;
    }

    private View bindSwitchItem(View convertView, final TipHint tip) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_setting_item, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        TextView subTitleView = (TextView) convertView.findViewById(R.id.subtitle);
        final SwitchCompat toggleView = (SwitchCompat) convertView.findViewById(R.id.toggle);
        nameView.setText(tip.name);
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(tip.subtitle);
        // The state comes from tip.enabled on every bind; because an OnClickListener is used
        // rather than a checked-change listener, this programmatic setChecked does not write back
        // to AppConfig.
        toggleView.setChecked(tip.enabled);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only code 11 persists its state, and tip.enabled is updated as well so later
                // binds show the new value; other switch codes change the switch visually but
                // store nothing.
                if (tip.iconRes == 11) {
                    tip.enabled = toggleView.isChecked();
                    AppConfig.getInstance().setOptionChecked(tip.enabled);
                }
            }
        });
        return convertView;
    }

    private void handleItemClick(View v, final TipHint tip) {
        Intent intent;
        // Cases that return leave the list as it is; only codes 1 and 12 break out to the list
        // refresh and MainActivity.updateSecurityHint call after the switch.
        switch (tip.iconRes) {
            case 15:
                intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
                return;

            // Opens ShortActivity with real_key false and the same from_key and status_key values
            // that the popup choices use.
            case 2:
                intent = new Intent(context, ShortActivity.class);
                intent.putExtra("real_key", false);
                intent.putExtra("from_key", 1);
                intent.putExtra("status_key", 0);
                context.startActivity(intent);
                return;

            case 3:
                intent = new Intent(context, DataBackUpActivity.class);
                context.startActivity(intent);
                return;

            case 7:
                openMarket();
                return;

            // Code 0 does not navigate directly; it shows the keypad-choice popup anchored to the
            // tapped row.
            case 0:
                showPopupMenu(v);
                return;

            case 1:
                intent = new Intent(context, PasswordProtectActivity.class);
                intent.putExtra("type_key", 0);
                context.startActivity(intent);
                AppConfig.getInstance().onProtectEntryClicked();
                // The activity is started first and the click recorded through AppConfig; break
                // rather than return then lets the refresh below run.
                break;

            case 5:
                intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
                return;

            case 4:
                ShareHelper.shareApp(context);
                return;

            case 10:
                intent = new Intent(context, FakeSetActivity.class);
                context.startActivity(intent);
                return;

            case 12:
                context.startActivity(new Intent(context, EmailActivity.class));
                AppConfig.getInstance().onEmailEntryClicked();
                break;

            case 13: // 主题
                intent = new Intent(context, ThemeActivity.class);
                context.startActivity(intent);
                return;

            // Codes 3 and 14 both open DataBackUpActivity with no extras.
            case 14:
                intent = new Intent(context, DataBackUpActivity.class);
                context.startActivity(intent);
                return;

            default:
                return;
        }
        // Only the entries that clear a hint badge refresh the list
        notifyDataSetChanged();
        ((MainActivity) context).updateSecurityHint();
    }

    /**
     * 直接跳到google play
     */
    private void openMarket() {
        try {
            // Builds a market: URI for this app's own package. The NEW_TASK flag lets the start
            // work even when context is not an Activity, and any failure, such as no app handling
            // the URI, is ignored.
            Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared by both popup buttons: each one dismisses the popup and sets word_style, then both
     * paths add the same from_key and status_key before starting ShortActivity; any other id
     * returns without starting anything.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent;

            switch (v.getId()) {
                case R.id.real_keypad:
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }

                    intent = new Intent(context, ShortActivity.class);
                    intent.putExtra("real_key", true);
                    intent.putExtra("word_style", false);
                    break;

                case R.id.real_word_keypad:
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }

                    intent = new Intent(context, ShortActivity.class);
                    intent.putExtra("real_key", true);
                    intent.putExtra("word_style", true);
                    break;

                default:
                    return;
            }

            intent.putExtra("from_key", 1);
            intent.putExtra("status_key", 0);
            context.startActivity(intent);
        }
    };

    /**
     * Creates a new popup on each call and replaces popupMenu, so dismiss calls reach only the
     * most recent one.
     */
    private void showPopupMenu(View anchor) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.nav_setting_popup_menu, null);
        contentView.setBackgroundResource(R.drawable.popup_menu_bg);

        TextView txtBigmodebtn = (TextView) contentView.findViewById(R.id.real_word_keypad);
        TextView txtSimplemodebtn = (TextView) contentView.findViewById(R.id.real_keypad);
        txtBigmodebtn.setOnClickListener(menuClickListener);
        txtSimplemodebtn.setOnClickListener(menuClickListener);
        // 测量contentView，宽性控制为wrap_content
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED in both directions yields the content's natural size, which
        // then becomes the popup's width and height.
        contentView.measure(spec, spec);
        int popupHeight = contentView.getMeasuredHeight();
        // The true argument makes the popup focusable, so it receives key events such as back.
        popupMenu = new PopupWindow(contentView, contentView.getMeasuredWidth(), popupHeight, true);
        // 点击返回键或者PopupWindow外部可以关闭PopupWindow
        popupMenu.setBackgroundDrawable(new BitmapDrawable());

        // Shown below the anchor, shifted 50 dp right and 22 dp up after conversion to pixels.
        popupMenu.showAsDropDown(anchor, DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, -22));
    }
}
