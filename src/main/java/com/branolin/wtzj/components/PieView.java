/*
 * Draws eight labelled sectors in two alternating colours, all rotated together by angle. rotate
 * animates angle over 3 s with deceleration to a value that brings the chosen sector under the
 * top, then reports labels[index] to the listener. The result is therefore chosen by the caller's
 * index.
 */
package com.branolin.wtzj.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Prize wheel; sector 0 starts at the top and the result is the sector that stops under the top.
 */
public class PieView extends View {

    /**
     * Sector order, clockwise from the top; the index passed to rotate refers to this array.
     */
    private String[] labels = {"5金币", "谢谢参与", "10金币", "20金币", "谢谢参与", "50金币", "100金币", "再来一次"};
    /**
     * With eight sectors the two colours alternate evenly.
     */
    private int[] colors = {0xFFFFB300, 0xFFE64A19};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private float angle;
    private RotateListener listener;

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wheel is the largest circle that fits, centred in the view.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f;
        float sweep = 360f / labels.length;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Text size is one eighth of the radius.
        paint.setTextSize(r / 8);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < labels.length; i++) {
            paint.setColor(colors[i % colors.length]);
            // -90 moves the 0° start from three o'clock to twelve; with 8 labels each sector spans
            // 45°.
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
            canvas.save();
            // Turning to the sector's middle and drawing at the top writes the label on the
            // sector's centre line, 70% of the radius out.
            canvas.rotate((i + 0.5f) * sweep, cx, cy);
            paint.setColor(Color.WHITE);
            canvas.drawText(labels[i], cx, cy - r * 0.7f, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    // Spins five turns and stops with sector `index` at the top.
    public void rotate(final int index) {
        float sweep = 360f / labels.length;
        // The start is angle mod 360, so angle never grows across spins. For index 2 the end is
        // 2160 - 2.5 × 45 = 2047.5, which is 247.5 mod 360. Sector 2's centre, drawn 112.5°
        // clockwise from the top, then lands at 112.5 + 247.5 = 360, the top.
        ValueAnimator animator = ValueAnimator.ofFloat(angle % 360, 360 * 6 - (index + 0.5f) * sweep);
        animator.setDuration(3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With no listener the spin still runs, but no result is reported.
                if (listener != null) {
                    listener.value(labels[index]);
                }
            }
        });
        animator.start();
    }

    public void setListener(RotateListener listener) {
        this.listener = listener;
    }

    public interface RotateListener {
        void value(String result);
    }
}
