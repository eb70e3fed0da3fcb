/*
 * An image view that draws its drawable at intrinsic size, centered in the view, whenever that
 * drawable fits within the measured bounds. Otherwise it falls back to the normal ImageView
 * drawing with its scale type. The size recorded in onMeasure is what onDraw compares against.
 */
package com.branolin.wtzj.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class FitBottomImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * These hold the last measured size; they are 0 until the first onMeasure.
     */
    private int mVWidth = 0;
    private int mVHeight = 0;

    public FitBottomImageView(Context context) {
        super(context);
    }

    public FitBottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitBottomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mVWidth = getMeasuredWidth();
        mVHeight = getMeasuredHeight();
    }

    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // With no drawable there is nothing custom to draw, so normal drawing is used.
        if (d == null) { // 图片尚未设置
            super.onDraw(canvas);
            return;
        }

        // 获取当前ImageView中图片的宽高
        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();

        // For example, a 300x200 view with a 100x50 image gives tx = 100 and ty = 75, which
        // centers it. Integer division drops a half pixel on odd differences.
        if (dWidth <= mVWidth && dHeight <= mVHeight) {//当前view宽高足以容纳网络图片宽高时
            int tx = (mVWidth - dWidth)/2;
            int ty = (mVHeight - dHeight)/2;
            canvas.translate(tx, ty);

            d.draw(canvas);
        } else {
            // If the image is larger on either axis, the standard scale-type drawing handles it.
            super.onDraw(canvas);
        }
    }
}
