/*
 * Posts one progress value to one of three server paths, each with the user token, a named field
 * and the value. setHyd, setSuipian and setChuang differ only in path and field name.
 */
package com.branolin.wtzj.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// Fire-and-forget progress updates to the server.
public class NetDataUtils {

    public static void setHyd(Context context, String key, String value) {
        send(context, "user/sethyd", "key", key, value);
    }

    public static void setSuipian(Context context, String type, String value) {
        send(context, "suipian/setlog", "type", type, value);
    }

    public static void setChuang(Context context, String step, String value) {
        send(context, "user/setchuang", "step", step, value);
    }

    /**
     * For example, setHyd(ctx, "share", "1") sends userToken, key=share and value=1 to
     * user/sethyd.
     */
    private static void send(Context context, final String path, String name, String key, String value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", SharedPreferencesUtils.get(context, "userToken", ""));
        params.put(name, key);
        params.put("value", value);
        HttpUtils.post(path, params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
            }

            @Override
            public void onError(String msg) {
                // Failures are only logged with the path. Successful replies are not inspected.
                L.e(path + " " + msg);
            }
        });
    }
}
