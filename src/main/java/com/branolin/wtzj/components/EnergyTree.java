/*
 * FrameLayout of 56dp round TextView balls, grey or orange. addBall1 and addBall2 build a ball
 * that shows content and value, tag it with its BallModel, and send clicks to the caller's
 * listener. onLayout reads each tag back to place the child, ignoring FrameLayout gravity.
 * collectAnimator plays the pick-up and can remove the ball afterwards.
 */
package com.branolin.wtzj.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branolin.wtzj.model.BallModel;

/**
 * Energy balls placed at fractions (getFx, getFy) of this view's size.
 */
public class EnergyTree extends FrameLayout {

    public EnergyTree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A task still to do.
    public void addBall1(BallModel model, OnBallItemListener listener) {
        addBall(model, listener, 0xFF78909C);
    }

    // A task done, its point ready to collect.
    public void addBall2(BallModel model, OnBallItemListener listener) {
        addBall(model, listener, 0xFFF57C00);
    }

    private void addBall(BallModel model, final OnBallItemListener listener, int color) {
        TextView ball = new TextView(getContext());
        ball.setText(model.getContent() + "\n" + model.getValue());
        ball.setGravity(Gravity.CENTER);
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(12);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        ball.setBackground(bg);
        // Every child must carry a BallModel tag, since onLayout casts each child's tag to it.
        ball.setTag(model);
        ball.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the ball view; its BallModel is v.getTag().
                listener.onItemClick(v);
            }
        });
        // 56dp turned into pixels: at density 3.0 the ball is 168 px square.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(ball, new LayoutParams(size, size));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            BallModel model = (BallModel) child.getTag();
            // The ball's top-left corner sits at the fraction, e.g. fx 0.5 in a 1080 px view puts
            // its left edge at 540. The ball's size is not subtracted, so values near 1 push it
            // past the edge.
            int x = (int) (model.getFx() * (right - left));
            int y = (int) (model.getFy() * (bottom - top));
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    // The ball rises and fades; with remove it then leaves the view.
    public void collectAnimator(final View view, final boolean remove) {
        // Clicks are turned off at once, so a ball cannot be collected twice while it animates.
        view.setClickable(false);
        // Moving up by its own bottom coordinate puts its bottom edge at the view's top, so it
        // leaves through the top over 800 ms.
        view.animate().translationY(-view.getBottom()).alpha(0).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (remove) {
                    removeView(view);
                }
            }
        });
    }

    public interface OnBallItemListener {
        void onItemClick(View view);
    }
}
