/*
 * Reports screen width and height in dp by dividing pixels by density. For example, 1080 px at
 * density 3.0 gives 360 dp.
 */
package com.branolin.wtzj.ttad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    public static float getHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
