/*
 * One entry of the function grid: a themed icon over a centred label. setType looks up the
 * drawable and the string at the same index in two parallel arrays and keeps the type for onClick,
 * which starts the screen for that type. refresh passes on to the icon's refreshColor.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.MainAppLockActivity;
import com.quaviro.privacy.book.BookListActivity;
import com.quaviro.privacy.theme.ThemeImageView;
import com.quaviro.privacy.ui.PrivacyFolderActivity;

/**
 * One entry of the main screen's function grid: an icon over a label. Types 0 to 3 open the vault
 * folders of pictures, videos, files and audio, 4 the notes and 5 the app lock.
 */
public class MainFunctionItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Both arrays are indexed by type, so they must keep the same order and length. setType with a
     * type outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICONS = {R.drawable.main_picture, R.drawable.main_vedio, R.drawable.main_file,
            R.drawable.main_audio, R.drawable.main_note, R.drawable.main_app_lock};
    private static final int[] LABELS = {R.string.main_pictures, R.string.main_videos, R.string.main_files,
            R.string.main_audio, R.string.main_notes, R.string.main_app_lock};

    private ThemeImageView iconView;
    private TextView labelView;
    /**
     * The type is 0 until setType runs, so an item that was never given a type opens the first
     * vault folder when tapped.
     */
    private int type;

    public MainFunctionItemView(Context context) {
        this(context, null);
    }

    public MainFunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ThemeImageView(context);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(labelView);
        setOnClickListener(this);
    }

    public void setType(int type) {
        this.type = type;
        iconView.setImageResource(ICONS[type]);
        labelView.setText(LABELS[type]);
    }

    public void refresh() {
        iconView.refreshColor();
    }

    /**
     * Types up to 3 are handed to PrivacyFolderActivity as they are, so the type number is also
     * the folder kind. Type 4 opens the notes, and any other value, including 5, falls through to
     * the app lock.
     */
    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (type <= 3) {
            PrivacyFolderActivity.start(context, type);
        } else if (type == 4) {
            context.startActivity(new Intent(context, BookListActivity.class));
        } else {
            context.startActivity(new Intent(context, MainAppLockActivity.class));
        }
    }
}
