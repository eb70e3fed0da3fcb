/*
 * Shows toasts either at the default position or centred on screen.
 */
package com.branolin.wtzj.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class T {

    public static void show(Context context, String msg, int duration) {
        make(context, msg, duration).show();
    }

    public static void showMiddle(Context context, String msg, int duration) {
        Toast toast = make(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Callers pass milliseconds (2000, 3000).
    private static Toast make(Context context, String msg, int duration) {
        // Toast has only two lengths, so 3000 or more maps to LENGTH_LONG and anything less, such
        // as 2000, maps to LENGTH_SHORT.
        return Toast.makeText(context, msg, duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
