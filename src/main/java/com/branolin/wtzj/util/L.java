/*
 * Logs errors and debug text under the fixed tag wtzj, or debug text under a tag the caller
 * supplies.
 */
package com.branolin.wtzj.util;

import android.util.Log;

public class L {
    private static final String TAG = "wtzj";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
