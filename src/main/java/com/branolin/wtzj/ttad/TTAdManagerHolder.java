/*
 * Starts the ad SDK with the app id taken from string resources, and exposes the SDK's ad manager.
 */
package com.branolin.wtzj.ttad;

import android.content.Context;

import com.branolin.wtzj.R;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    public static void init(Context context) {
        // The application context is passed so the SDK never holds a short-lived Activity.
        Context ctx = context.getApplicationContext();
        TTAdSdk.init(ctx, new TTAdConfig.Builder().appId(ctx.getString(R.string.tt_app_id)).build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
