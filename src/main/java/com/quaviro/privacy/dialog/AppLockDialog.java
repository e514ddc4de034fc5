/*
 * Shows the app-lock permission panel in a centered dialog that an outside touch does not close.
 * Once the panel reports the permission granted, the dialog closes and shows a toast.
 */
package com.quaviro.privacy.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.ui.AppLockPermissionView;
import com.quaviro.privacy.util.DensityUtils;

public class AppLockDialog extends BaseDialog {

    private AppLockPermissionView permissionView;

    public AppLockDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_applock);

        permissionView = (AppLockPermissionView) findViewById(R.id.thpv);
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
        // Width is nine tenths of the screen, for example 972 px on a 1080 px screen; height
        // follows the content.
        w.setLayout(DensityUtils.getScreenWidth(getContext()) * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showToastAndDismiss(){
        // Nothing happens unless the panel reports the permission granted. Then, after 800 ms, the
        // dialog closes if it is still shown, and the toast appears even if the dialog was already
        // closed.
        if(permissionView.updateAndCheckGranted()){
            permissionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isShowing()){
                        dismiss();
                    }
                    Toast.makeText(getContext(), R.string.applock_permission_tips2,Toast.LENGTH_SHORT).show();
                }
            },800);
        }
    }


}
