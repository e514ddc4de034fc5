/*
 * A dimmed overlay, hidden at first, that centers one supplied view in a container. show adds the
 * view and reveals the overlay; clear empties the container and hides it again.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.quaviro.privacy.util.DensityUtils;

public class VideoPauseMoneyView extends FrameLayout{
    FrameLayout container;

    public VideoPauseMoneyView(Context context){
        this(context,null);
    }

    public VideoPauseMoneyView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        setVisibility(GONE);
        setBackgroundColor(0x99000000);
        // The container is four fifths of the shorter screen side, so a 1080 by 1920 screen gives
        // 864 px in either orientation.
        int shortSide = Math.min(DensityUtils.getScreenWidth(context),DensityUtils.getScreenHeight(context));
        container = new FrameLayout(context);
        LayoutParams params = new LayoutParams(shortSide * 4 /5, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(container, params);
    }

    public void clear(){
        container.removeAllViews();
        setVisibility(GONE);
    }

    public void show(View view){
        // While a view is shown, further show calls are ignored until clear is called.
        if(container.getChildCount() > 0){
            return;
        }
        container.addView(view);
        setVisibility(VISIBLE);
    }
}
