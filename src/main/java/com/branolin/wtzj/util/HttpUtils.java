/*
 * Sends form-encoded POSTs to a base URL read from resources, through one shared OkHttpClient
 * whose dispatcher runs one request at a time. init must run before post, because every path is
 * prefixed with baseUrl. A 2xx reply goes to onSuccess with the body. Any other status, or a
 * failed connection, goes to onError with a fixed message.
 */
package com.branolin.wtzj.util;

import android.content.Context;

import com.branolin.wtzj.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Set by init from the api_url resource, and null until then.
     */
    private static String baseUrl;

    // One request at a time, in the order sent: an update reaches the server before the reload posted after it.
    static {
        client.dispatcher().setMaxRequests(1);
    }

    public interface OnRequestCallBack {
        void onSuccess(String body);

        void onError(String msg);
    }

    public static void init(Context context) {
        baseUrl = context.getApplicationContext().getString(R.string.api_url);
    }

    // Asynchronous form POST; the callback runs on okhttp's thread.
    public static void post(String path, Map<String, Object> params, final OnRequestCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is sent as its String.valueOf text, so a null value is sent as "null".
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(baseUrl + path).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed connection always gives the same fixed message, not the exception's
                // text.
                callBack.onError("网络连接失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error replies are consumed too,
                // though only the code reaches onError.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callBack.onSuccess(body);
                } else {
                    // For example, a 500 reply gives the fixed prefix followed by 500.
                    callBack.onError("服务器错误：" + response.code());
                }
            }
        });
    }
}
