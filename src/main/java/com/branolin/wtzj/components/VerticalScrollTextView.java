/*
 * TextSwitcher whose two child TextViews, made by makeView, take the current style. setAnimTime
 * builds the slide-up animations, and setTextList copies the lines. startAutoScroll posts the
 * scroll Runnable, which shows the next line and reposts itself every animTime + stillTime while
 * there are at least two lines. Detaching cancels the pending step, and a later startAutoScroll
 * starts again from the first line.
 */
package com.branolin.wtzj.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical ticker: each line scrolls in over animTime and stays textStillTime.
 */
public class VerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private float textSize = 14;
    private int padding = 0;
    private int textColor = 0xFF333333;
    private long animTime = 500;
    private long stillTime = 3000;
    private List<String> textList = new ArrayList<>();
    private int index;

    private Runnable scroll = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 lines the index runs 0, 1, 2, 0.
            index = (index + 1) % textList.size();
            setText(textList.get(index));
            // A single line is shown once and not rescheduled, so it stays still.
            if (textList.size() > 1) {
                // With the defaults of 500 + 3000 ms, a new line starts every 3.5 s.
                postDelayed(this, animTime + stillTime);
            }
        }
    };

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory must come before any setText, since it creates the two child views from
        // makeView.
        setFactory(this);
        // Builds the default animations from the 500 ms field value.
        setAnimTime(animTime);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(textView);
        return textView;
    }

    private void applyStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textColor);
    }

    /**
     * Applied to the existing children now and to any made later in makeView. Padding is in pixels
     * and size in sp.
     */
    public void setTextStyle(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        for (int i = 0; i < getChildCount(); i++) {
            applyStyle((TextView) getChildAt(i));
        }
    }

    /**
     * The incoming line slides up from one own height below while the outgoing one moves one
     * height up, both over animTime. A change here also changes the scroll period.
     */
    public void setAnimTime(long animTime) {
        this.animTime = animTime;
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animTime);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animTime);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Read at each reschedule, so a change applies from the next step.
     */
    public void setTextStillTime(long stillTime) {
        this.stillTime = stillTime;
    }

    public void setTextList(List<String> textList) {
        // A copy is stored, and the running loop reads it on its next step without needing a
        // restart.
        this.textList = new ArrayList<>(textList);
    }

    // Restarting drops the pending step first, so timers never stack.
    public void startAutoScroll() {
        removeCallbacks(scroll);
        if (textList.size() > 0) {
            index = -1;
            post(scroll);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, nothing scrolls until startAutoScroll is called again.
        removeCallbacks(scroll);
    }
}
