/*
 * Base for the app's dialogs: every content view set through it gets the Theme_Dialog style and
 * then a call to the applyWindowLayout hook, which subclasses override to size and place the
 * window.
 */
package com.quaviro.privacy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quaviro.privacy.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setCancelable(true);
    }

    // 由子类设置窗口样式
    protected void applyWindowLayout() {

    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the root's size comes from lp: full width and content
        // height.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        setContentView(view,lp);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyWindowLayout();
    }
}
