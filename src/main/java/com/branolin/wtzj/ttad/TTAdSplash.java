/*
 * Loads one splash ad into a FrameLayout supplied by the caller, and calls
 * OnSplashFinishListener.finish() when the splash should end. loadSplashAd() builds the slot from
 * param's "pos_id", reports "load", then requests the ad with a 3000 ms timeout. These all call
 * finish(): an error, a timeout, a null ad, a view that cannot be placed, a skip and the end of
 * the countdown. Load, show and click events go through postAdData using param's "id" and
 * "ads_name". The listener must be set before the SDK answers, or those finish() calls are
 * skipped.
 */
package com.branolin.wtzj.ttad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 穿山甲开屏广告
 */
public class TTAdSplash {

    private static final String TAG = "TTAD";
    //是否请求模板广告
    private boolean mIsExpress = false;
    //开屏广告加载超时时间(ms)
    private static final int AD_TIME_OUT = 3000;

    private Context mContext;
    private Activity mActivity;
    private String mCodeId;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Map<String, Object> mParam; //需要上传的参数
    private TTAdNative mTTAdNative;
    /**
     * Set by loadSplashAd and read when the ad arrives; the ad view replaces whatever the
     * container already holds.
     */
    private FrameLayout mSplashContainer;

    /**
     * context must be an Activity, because it is cast for the isFinishing check. param must be
     * non-null; a missing "pos_id" becomes the string "null".
     */
    public TTAdSplash(Context context, Map<String, Object> param){
        this.mContext = context;
        this.mActivity = (Activity) context;
        this.mParam = param;
        this.mCodeId = String.valueOf(param.get("pos_id"));

        initTTSDKConfig();
    }

    /**
     * 初始化配置
     */
    private void initTTSDKConfig(){
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        TTAdManagerHolder.get().requestPermissionIfNecessary(mContext);
    }

    /**
     * 加载开屏广告
     */
    public TTAdSplash loadSplashAd(FrameLayout adContainer) {

        this.mSplashContainer = adContainer;

        //创建开屏广告请求参数AdSlot
        AdSlot adSlot;
        // mIsExpress is false and nothing here changes it, so the plain slot is the one built. The
        // express branch would add the dp width and height taken from UIUtils.
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp
            float expressViewWidth = UIUtils.getScreenWidthDp(mContext);
            float expressViewHeight = UIUtils.getHeight(mActivity);
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }

        //上传广告数据
        postAdData("load");
        //请求开屏广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                L.d(TAG, String.valueOf(message));
                //调用结束监听
                if (onSplashFinishListener != null){
                    onSplashFinishListener.finish();
                }
            }

            @Override
            public void onTimeout() {
                // AD_TIME_OUT (3000 ms) is passed with the request; when it runs out with no ad,
                // this callback ends the splash.
                L.d("开屏广告加载超时");
                //调用结束监听
                if (onSplashFinishListener != null){
                    onSplashFinishListener.finish();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                L.d(TAG, "开屏广告请求成功");
                // A null ad ends the splash at once.
                if (ad == null) {
                    if (onSplashFinishListener != null){
                        onSplashFinishListener.finish();
                    }
                    return;
                }
                View view = ad.getSplashView();
                // The view is added only if it exists, a container was given and the activity is
                // not finishing. Otherwise the splash ends at once, though the interaction
                // listener below is still attached.
                if (view != null && mSplashContainer != null && !mActivity.isFinishing()) {
                    //把开屏广告视图加入到开屏容器中
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                } else {
                    //直接调用结束监听
                    if (onSplashFinishListener != null){
                        onSplashFinishListener.finish();
                    }
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        L.d(TAG, "开屏广告点击");
                        //上传广告数据
                        postAdData("click");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        L.d(TAG, "开屏广告展示");
                        //上传广告数据
                        postAdData("show");
                    }

                    @Override
                    public void onAdSkip() {
                        L.d(TAG, "开屏广告跳过");
                        //调用结束监听
                        if (onSplashFinishListener != null){
                            onSplashFinishListener.finish();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        L.d(TAG, "开屏广告倒计时结束");
                        //调用结束监听
                        if (onSplashFinishListener != null){
                            onSplashFinishListener.finish();
                        }
                    }
                });
                //下载类开屏广告设置下载监听
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Per-listener flag, set on the first active-download callback; nothing
                        // else reads it.
                        boolean hasShow = false; //防止重复弹出

                        @Override
                        public void onIdle() { }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            T.show(mContext, "下载暂停...", 2000);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            T.show(mContext, "下载失败...", 2000);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) { }

                        @Override
                        public void onInstalled(String fileName, String appName) { }
                    });
                }

            }
        }, AD_TIME_OUT);
        return TTAdSplash.this;
    }

    private OnSplashFinishListener onSplashFinishListener;
    /**
     * Must be called before the SDK responds; every finish() call is skipped while the listener is
     * null.
     */
    public TTAdSplash setOnSplashFinishListener(OnSplashFinishListener listener){
        this.onSplashFinishListener = listener;
        return TTAdSplash.this;
    }


    /**
     * 上传广告操作数据
     */
    private void postAdData(String type){
        // Each call sends one request with the slot's "id" and "ads_name" (as strings) and the
        // event type. The success body goes to L.d and failures are dropped.
        Map<String, Object> map = new HashMap<>();
        map.put("adid", String.valueOf(mParam.get("id")));
        map.put("type", type);
        map.put("title", String.valueOf(mParam.get("ads_name")));
        HttpUtils.post("abill/adpost",map, new HttpUtils.OnRequestCallBack(){
            @Override
            public void onSuccess(String json) {
                L.d(json);
            }
            @Override
            public void onError(String msg) { }
        });
    }

    public interface OnSplashFinishListener{
        /**
         * Called by each path that ends the splash: load error, timeout, a missing ad or view,
         * skip and countdown end.
         */
        void finish();
    }
}
