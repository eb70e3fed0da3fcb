/*
 * Compound title bar inflated from view_header_bar into this LinearLayout. The constructor reads
 * headerTitle and rightText from XML; the right text becomes visible only when rightText is given.
 * Taps on the left area and on the right text go to the single onViewClick set by setOnViewClick,
 * and are dropped while none is set.
 */
package com.branolin.wtzj.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolin.wtzj.R;

/**
 * Title bar: "返回" on the left, the title, and an optional word on the right (attribute rightText).
 */
public class HeaderBarView extends LinearLayout {

    private TextView titleTv, rightTv;
    private onViewClick onViewClick;

    public HeaderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated children directly into this layout.
        LayoutInflater.from(context).inflate(R.layout.view_header_bar, this, true);
        titleTv = findViewById(R.id.header_title);
        rightTv = findViewById(R.id.header_right);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderBarView);
        titleTv.setText(a.getString(R.styleable.HeaderBarView_headerTitle));
        String right = a.getString(R.styleable.HeaderBarView_rightText);
        if (right != null) {
            rightTv.setText(right);
            rightTv.setVisibility(VISIBLE);
        }
        // The TypedArray must be recycled once all attributes have been read.
        a.recycle();

        findViewById(R.id.header_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClick != null) {
                    onViewClick.leftClick(v);
                }
            }
        });
        rightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClick != null) {
                    onViewClick.rightClick(v);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Takes VISIBLE, INVISIBLE or GONE. It can show the right text even when no rightText
     * attribute gave it any.
     */
    public void setRightIconVisable(int visibility) {
        rightTv.setVisibility(visibility);
    }

    /**
     * A later call replaces the earlier listener; null stops both callbacks.
     */
    public void setOnViewClick(onViewClick onViewClick) {
        this.onViewClick = onViewClick;
    }

    public interface onViewClick {
        void leftClick(View view);

        void rightClick(View view);
    }
}
