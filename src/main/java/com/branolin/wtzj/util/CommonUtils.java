/*
 * Turns JSON text into maps and lists, and wraps preference and toast helpers. It also opens
 * notification settings and credits share rewards. Both addShareCoinByWeixin and addShareCoinByQQ
 * end in addShareCoin. That method posts to the server, parses the reply with getMap, and on
 * status 1 posts the events and progress updates on the given Handler's thread.
 */
package com.branolin.wtzj.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.branolin.wtzj.model.EventBusResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonUtils {

    // Bad or null input gives an empty map.
    public static Map<String, Object> getMap(String json) {
        try {
            // Only the top level becomes a map. See toMap for nested values.
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            // A new map each time, so callers may add to it.
            return new HashMap<String, Object>();
        }
    }

    public static List<Map<String, Object>> getList(String json) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            // A string that is not an array throws here, and an element that is not an object
            // throws in getJSONObject.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(toMap(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Clearing drops the elements already added, so the result holds every element or
            // none. For example, [{"a":1},5] gives an empty list.
            list.clear();
        }
        return list;
    }

    // Nested objects and arrays stay JSONObject/JSONArray, so their toString is JSON again.
    private static HashMap<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps a JSON null as JSONObject.NULL, whose text is "null".
            map.put(key, object.opt(key));
        }
        return map;
    }

    public static Object getSP(Context context, String key) {
        // Always reads as a String, with "" for a missing key.
        return SharedPreferencesUtils.get(context, key, "");
    }

    public static void midToast(Context context, String msg, int duration) {
        T.showMiddle(context, msg, duration);
    }

    public static void addShareCoinByWeixin(Context context, Handler handler) {
        // Clears the IsSharingWeixin flag first. The reward type then comes from the stored
        // ShareRecourse value, or "" when it is unset.
        SharedPreferencesUtils.set(context, "IsSharingWeixin", false);
        addShareCoin(context, handler, String.valueOf(SharedPreferencesUtils.get(context, "ShareRecourse", "")));
    }

    public static void addShareCoinByQQ(Context context, Handler handler) {
        // QQ shares always use the fixed type ShareQQ.
        addShareCoin(context, handler, "ShareQQ");
    }

    // Credits a share; on status 1 the reward event and the share progress go out through handler.
    private static void addShareCoin(final Context context, final Handler handler, final String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent as "" when no token is stored.
        params.put("userToken", SharedPreferencesUtils.get(context, "userToken", ""));
        HttpUtils.post("user/addsharecoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
                Map<String, Object> maps = getMap(body);
                // String.valueOf lets a numeric 1 and a string "1" both match, and a missing
                // status compares as "null".
                if (String.valueOf(maps.get("status")).equals("1")) {
                    // data comes back as a JSONObject, so its JSON text is parsed again. For
                    // example, {"status":1,"data":{"coin":50}} gives coin "50".
                    final String coin = String.valueOf(getMap(String.valueOf(maps.get("data"))).get("coin"));
                    // HttpUtils calls back on okhttp's thread, so the events and follow-up
                    // requests are moved onto the Handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first two events carry the coin text: one tagged with the share
                            // type, one tagged hyd. The last two carry an empty message.
                            EventBusUtils.post(new EventBusResult(type, coin));
                            EventBusUtils.post(new EventBusResult("hyd", coin));
                            // These two requests queue behind any earlier ones on HttpUtils'
                            // single-request dispatcher.
                            NetDataUtils.setHyd(context, "share", "1");
                            NetDataUtils.setSuipian(context, "share", "1");
                            EventBusUtils.post(new EventBusResult("suipian", ""));
                            EventBusUtils.post(new EventBusResult("chuang", ""));
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public static boolean isNotifyEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openSetNotify(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Starting an Activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
