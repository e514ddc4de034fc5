/*
 * Stacks three MainFunctionBar rows vertically, each set up by a pair of values passed to
 * setTypes, and lets the owner refresh them all in one call.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class OptionGroupView extends LinearLayout {

    public OptionGroupView(Context context) {
        this(context, null);
    }

    public OptionGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);

        // Rows appear top to bottom in the order they are added.
        MainFunctionBar listPrivateFunctionBar = new MainFunctionBar(context);
        listPrivateFunctionBar.setTypes(0, 1);
        addView(listPrivateFunctionBar);


        MainFunctionBar recentlyClearFunctionBar = new MainFunctionBar(context);
        recentlyClearFunctionBar.setTypes(5, 2);
        addView(recentlyClearFunctionBar);

        MainFunctionBar shakeFunctionBar = new MainFunctionBar(context);
        shakeFunctionBar.setTypes(4, 3);
        addView(shakeFunctionBar);
    }

    /**
     * Calls refresh on each child that is a MainFunctionBar and skips any other child that may be
     * in the group.
     */
    public void resetChildren() {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View view = getChildAt(i);
            if (view instanceof MainFunctionBar) {
                MainFunctionBar bar = (MainFunctionBar) view;
                bar.refresh();
            }
        }
    }

}
