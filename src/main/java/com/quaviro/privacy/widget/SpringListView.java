/*
 * A ListView that, when dragged past its top or bottom, moves itself along by half the finger
 * distance and springs back on release. Both onInterceptTouchEvent and onTouchEvent run
 * handleTouch, which returns true only while it moves the view. Otherwise normal scrolling and row
 * taps go through the ListView. The displacement is kept in overscrollOffset and applied through
 * the view's y property.
 */
package com.quaviro.privacy.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;

import com.quaviro.privacy.util.DensityUtils;

public class SpringListView extends ListView {
    private float downY;
    private float lastY;
    private float overscrollOffset;
    private AccelerateInterpolator interpolator = new AccelerateInterpolator(0.15F);
    private boolean pointerDown = false;
    private boolean isDragging = false;
    private float touchSlop;

    public SpringListView(Context context) {
        this(context, null);
    }

    public SpringListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Turns off the platform edge effect so only this offset shows.
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        // A drag must move more than 7 dp from the down point before it is treated as an
        // overscroll drag.
        touchSlop = DensityUtils.dpToPx(context, 7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean handleTouch(MotionEvent event) {
        boolean consume = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                overscrollOffset = 0f;
                // Release and cancel always spring back to y 0 over 200 ms, whatever the offset
                // was.
                animateOffset(overscrollOffset, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(event.getRawY() - downY) <= touchSlop) {
                    break;
                }
                isDragging = true;
                // After a second finger goes down or lifts, the next move resets lastY, so the
                // pointer change does not appear as a jump in deltaY.
                if (pointerDown) {
                    pointerDown = false;
                    lastY = event.getRawY();
                }

                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                if (Math.abs(deltaY) > 0f) {
                    // Already pulled down: the view keeps following at half the finger distance,
                    // and a drag back up stops at 0 rather than crossing into a negative offset.
                    // For example, moving 40 px down gives an offset of 20.
                    if (overscrollOffset > 0f) {
                        overscrollOffset += deltaY / 2f;
                        if (overscrollOffset < 0f) {
                            overscrollOffset = 0f;
                        }
                    } else if (overscrollOffset == 0f && getChildCount() > 0 && (getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount() - 1).getBottom() <= getHeight() && deltaY < 0f || getFirstVisiblePosition() == 0 && getChildAt(0)
                            .getTop() == 0 && deltaY > 0f)) {
                        // A new overscroll starts only from rest. That happens when the last row's
                        // bottom is inside the view and the finger moves up, or when the first row
                        // sits exactly at the top and the finger moves down.
                        overscrollOffset += deltaY / 2f;
                    } else {
                        // With no offset in either direction, the move is left to the ListView's
                        // own scrolling.
                        if (!(overscrollOffset < 0f)) {
                            break;
                        }
                        overscrollOffset += deltaY / 2f;
                        if (overscrollOffset > 0f) {
                            overscrollOffset = 0f;
                        }
                    }

                    animateOffset(overscrollOffset, false);
                    consume = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                pointerDown = true;
        }

        return consume;
    }

    /**
     * y is the position within the parent, so an offset of 20 places the top edge 20 px below the
     * parent's top. The animated path reads the field rather than the parameter, and its caller
     * sets the field first.
     */
    public void animateOffset(float offset, boolean animation) {
        ObjectAnimator animator;
        long duration;
        if (animation) {
            animator = ObjectAnimator.ofFloat(this, "y", overscrollOffset);
            animator.setInterpolator(interpolator);
            duration = 200L;
        } else {
            animator = ObjectAnimator.ofFloat(this, "y", offset);
            duration = 0L;
        }

        animator.setDuration(duration);
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true here takes the gesture away from the rows once an overscroll move is
        // under way.
        if (handleTouch(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handleTouch(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
