/*
 * Shows a bottom sheet with one row of explanatory text for each requested permission that is
 * still missing, and reports the user's choice through PermissionCallback. The tvIKnow button
 * reports true. The tvSet button reports false and opens the app's system settings. Any other
 * close goes through the overridden dismiss and reports false. A callback has to be set before the
 * sheet can close, because every close path invokes it.
 */
package com.quaviro.privacy.dialog;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.AppSettingsHelper;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PermissionChecker;

public class PermissionDialog extends BaseDialog {
    private LinearLayout container;

    public interface PermissionCallback {
        void onResult(boolean result);
    }

    PermissionCallback callback;

    public PermissionDialog(Context context, String[] permissions) {
        super(context);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_permission);

        container = (LinearLayout) findViewById(R.id.thpv);

        // clickListener is a field initializer, which runs after super() returns, so it is already
        // assigned when the buttons are wired here.
        findViewById(R.id.tvIKnow).setOnClickListener(clickListener);
        findViewById(R.id.tvSet).setOnClickListener(clickListener);

        showMissingPermissions(permissions);
    }

    private void showMissingPermissions(String[] permissions) {
        for (String p : permissions) {
            // Each permission is checked on its own, so only the missing ones get a row and
            // granted ones are skipped.
            if (!PermissionChecker.hasPermissions(getContext(), new String[]{p})) {
                TextView tx = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_permission, null);
                if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    tx.setText(R.string.storage_permission_tip);

                } else if (p.equals(Manifest.permission.READ_PHONE_STATE)) {
                    tx.setText(R.string.phone_state_permission_tip);

                } else if (p.equals(Manifest.permission.CAMERA)){
                    tx.setText(R.string.camera_permission_tip);
                }

                // A permission outside the three known ones still gets a row, showing the item
                // layout's own text.
                container.addView(tx);
            }
        }
    }

    public PermissionDialog setCallback(PermissionCallback c) {
        callback = c;
        return this;
    }

    @Override
    protected void applyWindowLayout() {
        Window w = getWindow();
        if (w == null) {
            return;
        }

        Drawable color = new ColorDrawable(getContext().getResources().getColor(R.color.dialog_mask));
        w.setBackgroundDrawable(color);
        w.setWindowAnimations(R.style.dailog_anim);
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        Context context = getContext();
        int dw = DensityUtils.getScreenWidth(context);
        //宽度占满屏幕,高度自适应
        w.setLayout(dw, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every other dismissal, including back and outside touch, reports false.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        callback.onResult(false);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons close the sheet without the overridden dismiss(), so each reports once:
            // tvIKnow true, tvSet false before settings open.
            PermissionDialog.super.dismiss();
            switch (v.getId()) {
                case R.id.tvIKnow:
                    callback.onResult(true);
                    break;
                case R.id.tvSet:
                    callback.onResult(false);
                    AppSettingsHelper.openAppSettings(getContext());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds nothing to BaseDialog's version, so the window is still styled by applyWindowLayout
     * above.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
}
