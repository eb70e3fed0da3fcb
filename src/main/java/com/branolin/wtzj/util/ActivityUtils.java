/*
 * Starts an Activity, either from a prepared Intent or from a target class with map entries copied
 * in as extras.
 */
package com.branolin.wtzj.util;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class ActivityUtils {

    // Each entry becomes a String extra (read with getExtras().getString).
    public static void switchTo(Activity activity, Class<? extends Activity> target, Map<String, Object> params) {
        Intent intent = new Intent(activity, target);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns numbers into their decimal text and null into "null", so the
            // receiver must parse them back.
            intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
        }
        activity.startActivity(intent);
    }

    public static void switchTo(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
