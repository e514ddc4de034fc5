/*
 * Abstract base for password entry views. Subclasses supply the listener, status and real-status
 * setters, and the public fields hold the state they share. showTips is the only concrete
 * behavior, and it shows a centered long toast.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.PasswordStore;

public abstract class PasswordView extends LinearLayout {
    public boolean realStatus = true;
    public int mode;
    public int missCount = 0;
    public PasswordListener passwordListener;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setPasswordListener(PasswordListener listener);

    public abstract void setRealStatus(boolean realStatus);

    public abstract void setStatus(int status);

    /**
     * Does nothing here; a subclass has to override it for the call to have any effect.
     */
    public void setTipsVisiable(boolean visiable) {
    }

    public void showTips() {
        String problem = PasswordStore.getInstance().getPasswordProblem();
        // The toast shows only when PasswordStore has no password problem stored; a non-empty
        // problem returns early.
        if (!TextUtils.isEmpty(problem)) {
            return;
        }
        try {
            Toast toast = Toast.makeText(getContext(), R.string.read_trying_later, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static interface PasswordListener {
        void onSubmit();

        void onCancel();
    }
}
