/*
 * Wraps the WeChat SDK for login and sharing, as a single instance that init builds from the app
 * id and API URL resources. checkAccessToken exchanges a login code through the API on a new
 * thread and announces the result to registered observers as state 166 or 167. A share builds a
 * webpage message, downloads a thumbnail and sends it, then reports to a handler, also from a new
 * thread. The static context set by init is the one WechatInfoSPHelper uses to store the profile.
 */
package com.branolin.wtzj.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branolin.wtzj.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WechatHelper {

    private static WechatHelper instance;
    /**
     * Package-visible so WechatInfoSPHelper can reach preferences. It is null until init runs.
     */
    static Context context;

    private IWXAPI api;
    private String appId, apiUrl;
    /**
     * A separate client, not HttpUtils' single-request one, so these calls never queue behind app
     * requests.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Copy-on-write, so observers can be added or removed while sendUserConfirmMessage iterates on
     * a worker thread.
     */
    private List<WechatObserver> observers = new CopyOnWriteArrayList<>();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        // Calling init again replaces the instance, and observers registered on the old one no
        // longer get states.
        instance = new WechatHelper();
        instance.appId = context.getString(R.string.wechat_app_id);
        instance.apiUrl = context.getString(R.string.wechat_api_url);
        // true asks the SDK to check the app signature.
        instance.api = WXAPIFactory.createWXAPI(context, instance.appId, true);
        instance.api.registerApp(instance.appId);
    }

    /**
     * Returns null before init.
     */
    public static WechatHelper getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void authorizeByWechat() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the scope that permits the sns/userinfo call made later in
        // checkAccessToken.
        req.scope = "snsapi_userinfo";
        // WeChat returns state unchanged in its reply.
        req.state = "wtzj";
        api.sendReq(req);
    }

    public void addWechatObserver(WechatObserver observer) {
        // A duplicate is ignored, so each observer gets each state once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeWechatObserver(WechatObserver observer) {
        observers.remove(observer);
    }

    public void sendUserConfirmMessage(int what) {
        for (WechatObserver observer : observers) {
            // Runs on the caller's thread, which is the worker thread when called from
            // checkAccessToken.
            observer.handleStateChange(what);
        }
    }

    // code → access_token and openid → profile, saved; then 166, or 167 on any failure.
    public void checkAccessToken(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reply without access_token or openid makes getString throw, and the catch
                    // below handles it.
                    JSONObject token = getJson(apiUrl + "sns/oauth2/access_token?appid=" + appId
                            + "&code=" + code + "&grant_type=authorization_code");
                    JSONObject user = getJson(apiUrl + "sns/userinfo?access_token=" + token.getString("access_token")
                            + "&openid=" + token.getString("openid"));
                    // The profile is saved only after both calls succeed.
                    WechatInfoSPHelper.setWechatUserInfo(user.getString("openid"),
                            user.getString("nickname"), user.getString("headimgurl"));
                } catch (Exception e) {
                    // Any failure, whether network, parse or a missing field, reports 167 and
                    // skips 166.
                    sendUserConfirmMessage(167);
                    return;
                }
                // Kept outside the try, so an exception thrown by an observer is not turned into a
                // 167.
                sendUserConfirmMessage(166);
            }
        }).start();
    }

    public void shareWechat(ShareParams params, SucceedAndFailedHandler handler) {
        share(params, handler, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareWechatMoments(ShareParams params, SucceedAndFailedHandler handler) {
        share(params, handler, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void share(final ShareParams params, final SucceedAndFailedHandler handler, final int scene) {
        // The thumbnail download is a blocking network call, so the whole share runs off the
        // calling thread, and the handler is called there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = params.getLinkUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = params.getTitle();
                msg.description = params.getText();
                Bitmap thumb = download(params.getNetworkImage());
                if (thumb != null) {
                    // Scaled to 120 by 120, whatever the source's aspect ratio.
                    msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The millisecond timestamp gives each share its own transaction id.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                req.scene = scene;
                // A true return only means the request was handed to WeChat, not that the user
                // finished sharing.
                if (api.sendReq(req)) {
                    handler.onSuccess(true);
                } else {
                    handler.onFailure(-1);
                }
            }
        }).start();
    }

    private JSONObject getJson(String url) throws Exception {
        // execute blocks the thread, and try-with-resources closes the response.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is parsed whatever the HTTP status, so an error page surfaces as a
            // JSONException to the caller.
            return new JSONObject(response.body().string());
        }
    }

    // null when the image cannot be fetched; the share then goes without a thumbnail.
    private Bitmap download(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A reply that is not 2xx gives null without decoding, and decodeStream gives null for
            // data that is not an image.
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
