/*
 * Forwards a request to HttpUtils.post and relays the success body or error message to its own
 * callback type, so callbacks still run on okhttp's thread.
 */
package com.branolin.wtzj.util;

import java.util.Map;

public class HttpAdUtils {

    public interface OnRequestCallBack {
        void onSuccess(String body);

        void onError(String msg);
    }

    public static void post(String path, Map<String, Object> params, final OnRequestCallBack callBack) {
        HttpUtils.post(path, params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
                // callBack is called directly without a null check, so callers must pass one.
                callBack.onSuccess(body);
            }

            @Override
            public void onError(String msg) {
                callBack.onError(msg);
            }
        });
    }
}
