/*
 * A VideoView that reports changes in its window's visibility to an optional listener as a
 * boolean.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    private OperateListener operateListener;

    public MyVideoView(Context context) {
        // Both constructors pass the application context rather than the caller's context on to
        // VideoView.
        this(context.getApplicationContext(), null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (operateListener != null) {
            // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
            operateListener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    public void setOperateListener(OperateListener l) {
        this.operateListener = l;
    }

    public interface OperateListener {
        void onVisibilityChanged(boolean visible);
    }
}
