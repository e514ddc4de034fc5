/*
 * Draws a row of dots for a ViewPager and highlights the dot of the current page. setViewPager
 * wires the view up: a page change listener moves the highlight, and dataObserver recounts the
 * pages when the adapter's data changes. Radius, margin and the two paddings are kept in dp and
 * are scaled by the screen density only inside onMeasure and onDraw.
 */
package com.quaviro.privacy.autopager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, the current page's dot in the selected colour. Sizes are in dp.
 * It follows the pager's page changes and its adapter's data.
 */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once in the constructor. It turns every dp field into pixels, so the dp values
     * themselves never have to change with the screen.
     */
    private final float density;
    private float radius = 3;
    private float dotMargin = 6;
    /**
     * Used only for the view's own height and the dots' vertical centre. They do not go through
     * the View's padding.
     */
    private float paddingTop;
    private float paddingBottom;
    private int selected_color = 0xffffffff;
    private int unselected_color = 0xff888888;
    private int count;
    private int current;
    private ViewPager pager;

    /**
     * The adapter's notifyDataSetChanged lands here. It is registered only when the pager already
     * has an adapter at the time setViewPager is called.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setDotMargin(int dotMargin) {
        this.dotMargin = dotMargin;
        requestLayout();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        requestLayout();
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        requestLayout();
    }

    public void setSelected_color(int color) {
        this.selected_color = color;
        invalidate();
    }

    public void setUnselected_color(int color) {
        this.unselected_color = color;
        invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The dot count is the same, so a redraw is enough here. No new layout is needed.
                current = position;
                invalidate();
            }
        });
        this.pager = viewPager;
        updateCount();
    }

    private void updateCount() {
        // Reads the current item from the pager as well as the count, so the highlight stays right
        // after the data changes.
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        current = pager.getCurrentItem();
        // The measured width depends on count, so a new layout is requested. invalidate repaints
        // the dots.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a count of 0, Math.max keeps the margin term at 0. Example: 5 dots, radius 3, margin
        // 6, density 2 gives ceil(5*2*3*2 + 4*6*2) = 108 px wide and ceil((6+0+0)*2) = 12 px high.
        int width = (int) Math.ceil(count * 2 * radius * density + Math.max(0, count - 1) * dotMargin * density);
        int height = (int) Math.ceil((2 * radius + paddingTop + paddingBottom) * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius * density;
        float step = 2 * r + dotMargin * density;
        // Centres the row inside the actual width, then moves to the first dot's centre. With
        // width 108 and the numbers above: start = (108 - 108)/2 + 6 = 6 and step = 24, so the
        // centres are at 6, 30, 54, 78 and 102.
        float start = (getWidth() - (count * 2 * r + Math.max(0, count - 1) * dotMargin * density)) / 2 + r;
        float cy = paddingTop * density + r;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selected_color : unselected_color);
            canvas.drawCircle(start + i * step, cy, r, paint);
        }
    }
}
