/*
 * Converts between pixels and dp, reads the screen width and the status bar height, and sets the
 * translucent status bar flag.
 */
package com.branolin.wtzj.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class DisplayMetricsUtils {

    // A window flag, so it works before or after setContentView.
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimen is looked up by name. An id of 0 means it was not found, and 0 px is
        // returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the int cast rounds to the nearest value. For example, 100 px at
        // density 3.0 gives 33.33 + 0.5 = 33.83, which becomes 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
