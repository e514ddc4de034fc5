/*
 * Asks the user to confirm an action. Tapping ok closes the dialog and then notifies the listener,
 * while back or an outside touch closes it without any notification.
 */
package com.quaviro.privacy.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.DensityUtils;

public class ConfirmDialog extends BaseDialog {

    /**
     * Must be set before ok is tapped, since the click handler calls it without a check.
     */
    public ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_confirm);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first, so the listener sees the dialog already closed.
                dismiss();
                listener.onConfirm();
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
        //宽度占屏幕的3/5,高度自适应
        w.setLayout(dw * 3 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
