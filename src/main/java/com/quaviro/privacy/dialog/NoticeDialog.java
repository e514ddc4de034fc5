/*
 * Shows a notice the user must acknowledge. Back and outside touches are disabled, so only tvSure
 * closes it, and that tap records the confirmation in AppConfig.
 */
package com.quaviro.privacy.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;

public class NoticeDialog extends BaseDialog {

    public NoticeDialog(Context context) {
        super(context);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_notice);

        TextView tv = (TextView) findViewById(R.id.thpv);
        // Any failure while rendering the HTML string is printed and leaves the view with its
        // layout text.
        try {
            tv.setText(Html.fromHtml(getContext().getResources().getString(R.string.notice_tips)));
        }catch (Throwable e){
            e.printStackTrace();
        }

        findViewById(R.id.tvSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Recorded only after dismiss and only from this button, since no other path
                // closes the dialog.
                AppConfig.getInstance().setNoticeConfirmed();
            }
        });

    }

    @Override
    protected void applyWindowLayout() {
        Window w = getWindow();
        if (w == null) {
            return;
        }

        Drawable color = new ColorDrawable(getContext().getResources().getColor(R.color.dialog_mask));

        w.setBackgroundDrawable(color);
        w.setGravity(Gravity.CENTER);
        Context context = getContext();
        int dw = DensityUtils.getScreenWidth(context);
        //宽度占屏幕的4/5,高度自适应
        w.setLayout(dw * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
