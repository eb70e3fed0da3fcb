/*
 * Shows toast messages through one cached Toast built from the application context.
 */
package com.branolin.wtzj.ttad;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class TToast {
    private static Toast sToast = null;

    /**
     * 显示Toast
     */
    public static void show(Context context, String msg){
        show(context, msg, Toast.LENGTH_SHORT);
    }
    /**
     * A null context reuses the last Toast; if none exists yet, the message is logged instead.
     */
    public static void show(Context context, String msg, int duration){
        Toast toast = getToast(context);
        if (toast != null){
            toast.setDuration(duration);
            toast.setText(String.valueOf(msg));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + msg);
        }
    }

    private static Toast getToast(Context context) {
        if (context == null) {
            return sToast;
        } else {
            // Each non-null context replaces the cached Toast with a new one.
            sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            return sToast;
        }
    }

    /**
     * After reset, a show() with a null context logs until a context is given again.
     */
    public static void reset() {
        sToast = null;
    }

}
