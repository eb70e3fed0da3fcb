/*
 * Receives the result WeChat hands back after a login or share request and closes itself. Both
 * onCreate and onNewIntent pass the incoming intent to the SDK's handleIntent, which calls back
 * onResp on this activity. onResp turns the error code and response type into calls on the
 * WechatHelper singleton, the optional static handler, or the share-coin helper, then finishes.
 */
package com.branolin.wtzj.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.wechat.SucceedAndFailedHandler;
import com.branolin.wtzj.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Handler on the main looper, passed to the share-coin call after a successful share.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so it is shared by every instance of this activity; when non-null it is told the
     * response type, but only for ERR_OK.
     */
    private static SucceedAndFailedHandler mWXHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK parses the intent and calls onReq or onResp on this activity.
        WechatHelper.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.e("WeixinBack onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e("WeixinBack onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.e("WeixinBack onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        L.e("WeixinBack onDestroy");
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        L.e("WeixinBack:" + resp.errCode);
        // Auth denied, user cancel and any other code all send the same confirm message, 167; only
        // ERR_OK branches by response type.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                WechatHelper.getInstance().sendUserConfirmMessage(167);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                WechatHelper.getInstance().sendUserConfirmMessage(167);
                break;
            case BaseResp.ErrCode.ERR_OK:
                int type = resp.getType();
                if (mWXHandler != null) {
                    mWXHandler.onSuccess(type);
                }
                if (type == ConstantsAPI.COMMAND_SENDAUTH) { // 登录时，根据返回的code去请求accToken
                    // The cast holds because the type check above guarantees a SendAuth response.
                    String code = ((SendAuth.Resp) resp).code;
                    WechatHelper.getInstance().checkAccessToken(code);
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 分享
                    CommonUtils.addShareCoinByWeixin(WXEntryActivity.this, mHandler);
                }
                break;
            default:
                WechatHelper.getInstance().sendUserConfirmMessage(167);
                break;
        }
        // Runs after every branch, so the activity always closes once a response is handled.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns this new result, not the one from
        // onCreate.
        setIntent(intent);
        WechatHelper.getInstance().getApi().handleIntent(intent, this);
        finish();
    }

}
