/*
 * Inflates a header layout with an access row and a second row, and routes taps on them. A tap on
 * the access row goes to the listener given to setOperateListener, and a tap on the second row
 * opens ThiefActivity. setAccessViewVisiable shows or hides the access row together with its
 * divider.
 */
package com.quaviro.privacy.applock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviro.privacy.R;
import com.quaviro.privacy.thief.ThiefActivity;
import com.quaviro.privacy.util.FileIcons;
import com.quaviro.privacy.widget.AccessView;

public class AppLockHeaderView extends LinearLayout {

    private AccessView accessView;
    private View divider;

    public AppLockHeaderView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here, so initView runs once whichever constructor is
     * used.
     */
    public AppLockHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_applock_header, this);

        accessView = (AccessView) findViewById(R.id.accessView);
        divider = findViewById(R.id.view_divider);

        accessView.setOnClickListener(clickListener);
        findViewById(R.id.tv_danger_safe).setOnClickListener(clickListener);
        // On devices without a front camera the row is GONE, so its click branch in clickListener
        // can never fire there.
        findViewById(R.id.tv_danger_safe).setVisibility(FileIcons.hasFrontCamera() ? VISIBLE : GONE);
    }

    public void setAccessViewVisiable(int visibility) {
        accessView.setVisibility(visibility);
        divider.setVisibility(visibility);
    }

    OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.accessView) {
                // Taps on the access row before setOperateListener is called, or after it is given
                // null, do nothing.
                if (operateListener != null) {
                    operateListener.onOperate();
                }
            } else if (id == R.id.tv_danger_safe) {
                ThiefActivity.start(getContext(), 0);
            }
        }
    };

    /**
     * Holds the listener set by setOperateListener; only the access row's tap reads it.
     */
    OperateListener operateListener;

    public interface OperateListener {

        public void onOperate();
    }

    public void setOperateListener(OperateListener listener) {
        this.operateListener = listener;
    }
}
