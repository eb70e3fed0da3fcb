/*
 * A share sheet pinned to the bottom of the screen. Once created, it asks index/shareinfo for
 * share details for the current user token and keeps the returned map in dataShare. The QQ button
 * passes that map to QQShareManager. The two WeChat buttons build a ShareParams from its title,
 * desc, url and image entries and send it to WechatHelper, one to a chat and one to Moments. Each
 * button closes the dialog straight after starting its share.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolin.wtzj.R;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.QQShareManager;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.wechat.ShareParams;
import com.branolin.wtzj.wechat.SucceedAndFailedHandler;
import com.branolin.wtzj.wechat.WechatHelper;

import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends Dialog {

    private static final String TAG = "ShareDialog";
    private Context mContext;
    private Activity mActivity;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ACache aCache;

    private LinearLayout shareQQ;
    private LinearLayout shareWeixin;
    private LinearLayout shareWeixin2;
    private TextView titleTv;

    /**
     * The context is cast to Activity, so it must be an Activity; any other Context throws
     * ClassCastException here.
     */
    public ShareDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mActivity = (Activity) mContext;
        aCache = ACache.get(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_share);
        initView();
        initData();
        initEvent();
    }

    /**
     * 实例化view
     */
    private void initView() {
        titleTv = findViewById(R.id.titleTv);
        shareQQ = findViewById(R.id.share_qq);
        shareWeixin = findViewById(R.id.share_weixin);
        shareWeixin2 = findViewById(R.id.share_weixin2);
    }


    /**
     * Stays null until index/shareinfo succeeds; the WeChat buttons read its title, desc, url and
     * image keys.
     */
    Map<String,Object> dataShare;
    private void initData(){
        final Map<String,Object> par = new HashMap<String, Object>();
        // When no token is stored, an empty string is sent.
        par.put("userToken",  SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("index/shareinfo", par, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map responseMap = CommonUtils.getMap(result);
                String status = responseMap.get("status").toString();
                // dataShare is replaced only when status is "1". Any other status, or an error,
                // leaves it as it was; the WeChat buttons do nothing while it is null.
                if(status.equals("1")) {
                    String data = responseMap.get("data").toString();
                    dataShare = CommonUtils.getMap(data);
                }
            }
            @Override
            public void onError(String err) {
            }
        });
    }

    private void initEvent() {
        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 1 and the current dataShare exactly as they are; unlike the WeChat
                // buttons, no null check happens first.
                new QQShareManager(mContext, mActivity).share(1,dataShare);
                dismiss();
            }
        });
        shareWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataShare == null) return; // 分享信息尚未取到
                ShareParams shareParams = new ShareParams();
                // All four keys must be present, since calling toString on a missing entry throws
                // NullPointerException.
                shareParams.setTitle(dataShare.get("title").toString());
                shareParams.setText(dataShare.get("desc").toString());
                shareParams.setLinkUrl(dataShare.get("url").toString());
                shareParams.setNetworkImage(dataShare.get("image").toString());
                shareParams.setShareType(0);
                // Both callbacks are empty, so the share's outcome never reaches this dialog;
                // dismissal happens whatever the result.
                WechatHelper.getInstance().shareWechat(shareParams, new SucceedAndFailedHandler() {
                    @Override
                    public void onSuccess(Object o) {

                    }
                    @Override
                    public void onFailure(int i) {

                    }
                });
                // The flag is written as soon as the share is handed to WechatHelper, not when it
                // succeeds.
                SharedPreferencesUtils.set(mContext,"IsSharingWeixin",true);
                dismiss();
            }
        });
        shareWeixin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataShare == null) return; // 分享信息尚未取到
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle(dataShare.get("title").toString());
                shareParams.setText(dataShare.get("desc").toString());
                shareParams.setLinkUrl(dataShare.get("url").toString());
                shareParams.setNetworkImage(dataShare.get("image").toString());
                shareParams.setShareType(0);
                // Same parameters as the chat button, but sent to Moments instead of a single
                // chat.
                WechatHelper.getInstance().shareWechatMoments(shareParams, new SucceedAndFailedHandler() {
                    @Override
                    public void onSuccess(Object o) {

                    }
                    @Override
                    public void onFailure(int i) {

                    }
                });
                SharedPreferencesUtils.set(mContext,"IsSharingWeixin",true);
                dismiss();
            }
        });
    }

    /**
     * 设置窗口
     */
    private void refreshView() {
        // Widens the window to full width and docks it to the bottom; show() calls this after
        // super.show().
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The value only goes to preferences under ShareRecourse, and nothing in this dialog reads it.
     * Returning this lets the call be chained before show().
     */
    public ShareDialog setRecourse(String recourse){
        SharedPreferencesUtils.set(mContext, "ShareRecourse", recourse);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // 每次显示View之前都需要刷新View
        refreshView();
    }

}
