/*
 * On process start this initialises the network, sound, WeChat, ad and update helpers with the
 * application. It then fires two independent POSTs: login only while no userToken is stored, and
 * config on every start. Each reply comes back through an HttpUtils callback, is parsed with
 * CommonUtils.getMap, and is acted on only when status is "1". Errors are ignored in both.
 */
package com.branolin.wtzj;

import android.app.Application;

import com.branolin.wtzj.ttad.TTAdManagerHolder;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.SoundUtils;
import com.branolin.wtzj.wechat.WechatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import update.UpdateAppUtils;

/**
 * Start-up: hands the application Context to the helpers, gives this device a userToken and caches Config.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // HttpUtils is set up before the login and getConfig calls below, which post through it.
        HttpUtils.init(this);
        SoundUtils.init(this);
        WechatHelper.init(this);
        TTAdManagerHolder.init(this);
        UpdateAppUtils.init(this);

        // An empty stored token means no login has succeeded yet. Once login saves one, later
        // starts skip this request.
        if (SharedPreferencesUtils.get(this, "userToken", "").equals("")) {
            login();
        }
        // Runs alongside login and sends no token, so it does not wait for login to finish.
        getConfig();
    }

    private void login() {
        Map<String, Object> params = new HashMap<>();
        // A new random UUID is made on each call, so every login attempt reports a different
        // device id.
        params.put("device", UUID.randomUUID().toString());
        HttpUtils.post("index/login", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                Map<String, Object> result = CommonUtils.getMap(res);
                // On any other status nothing is saved, so the token stays empty and the next
                // start tries again.
                if (result.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(result.get("data").toString());
                    SharedPreferencesUtils.set(App.this, "userToken", data.get("userToken").toString());
                }
            }

            @Override
            public void onError(String err) {
            }
        });
    }

    private void getConfig() {
        HttpUtils.post("index/config", new HashMap<String, Object>(), new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                Map<String, Object> result = CommonUtils.getMap(res);
                if (result.get("status").toString().equals("1")) {
                    // The data part is kept as its raw string under the key Config. On failure put
                    // is not called.
                    ACache.get(App.this).put("Config", result.get("data").toString());
                }
            }

            @Override
            public void onError(String err) {
            }
        });
    }
}
