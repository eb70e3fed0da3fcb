package com.branolin.wtzj.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class NiceImageView extends ImageView {

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Glide replaces any earlier request on this view, so recycled rows show the right picture.
    public void setImageURL(String url) {
        Glide.with(this).load(url).into(this);
    }
}
