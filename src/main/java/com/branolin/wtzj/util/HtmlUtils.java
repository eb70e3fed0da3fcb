/*
 * Renders an HTML string into a TextView using HtmlCompat's legacy mode, which puts blank lines
 * between block elements.
 */
package com.branolin.wtzj.util;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

public class HtmlUtils {

    public static void setTextFromHtml(Activity activity, TextView textView, String html) {
        textView.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
