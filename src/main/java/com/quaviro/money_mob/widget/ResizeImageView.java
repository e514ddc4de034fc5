/*
 * Sizes the image view to fill the width it is offered and derives the height from the drawable's
 * aspect ratio, capping the height at 200dp converted to pixels. The superclass measure runs
 * first, so a view with no drawable keeps the standard measured size.
 */
package com.quaviro.money_mob.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.quaviro.privacy.util.DensityUtils;

/**
 * 根据图片实际大小设置ImageView的宽高，高度最大为200dp
 */
public class ResizeImageView extends AppCompatImageView {
    public ResizeImageView(Context context) {
        super(context);
    }

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        Drawable d = getDrawable();
        if(d != null){
            //宽为铺满父窗口  高根据图片长宽比缩放
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math scales the drawable's height to the new width. For example, a width of
            // 1080 with a 400×300 drawable gives 1080*300/400 = 810 px, which the next check then
            // caps at the 200dp pixel value if 810 is larger.
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            if (height > DensityUtils.dpToPx(getContext(), 200.0F)) {
                height = DensityUtils.dpToPx(getContext(), 200.0F);
            }
            setMeasuredDimension(width, height);
        }
    }
}
