/*
 * Wraps the SDK's rewarded-video flow for one ad slot. The constructor reads the slot id from
 * param's "pos_id" and creates the ad loader. loadRewardAd() starts a request and, when the ad
 * object arrives, attaches interaction and download listeners; show() then plays it. Load state
 * lives in mIsLoading, mIsLoaded and mTTRewardAd, which the SDK callbacks update and show() reads,
 * so loadRewardAd() must run before show(). grantSent() and grantDone() bracket an outside
 * reward-grant request so that OnRewardListener.onClose() is held back until that request has
 * answered.
 */
package com.branolin.wtzj.ttad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

/**
 * ===================
 * 穿山甲激励视频广告
 * ===================
 */
public class TTAdReward {
    private static final String TAG = "TTAD";

    private Context mContext;
    private Activity mActivity;
    /**
     * Bound to the main looper, so the delayed show() retries and grantDone's work run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mTTRewardAd;
    private String mCodeId;
    /**
     * Only chooses which AdSlot builder branch loadRewardAd uses, and nothing in this class
     * changes it, so the express branch is the one taken.
     */
    private boolean mIsExpress = true; //是否请求模板广告
    private boolean mIsLoaded = false; //视频是否加载完成
    /**
     * Read only by show(): when true, the mIsLoaded check is skipped and show() polls while a load
     * is running.
     */
    private boolean forceLoad = false; //是否强制加载激励广告
    private boolean mIsLoading = false; //广告是否正在请求
    private boolean mHasShowDownloadActive = false; //防止重复弹出下载中
    /**
     * Set by grantSent() and cleared on the main thread by grantDone(); while true, onAdClose only
     * records mClosedEarly instead of calling onClose.
     */
    private boolean mGranting = false; //奖励请求是否尚未返回
    private boolean mClosedEarly = false; //广告是否在奖励请求返回前关闭

    private Map<String, Object> mParam; //需要上传的参数

    /**
     * context must be an Activity, because it is cast and later passed to showRewardVideoAd. param
     * must be non-null and is kept for postAdData. A missing "pos_id" becomes the string "null"
     * through String.valueOf.
     */
    public TTAdReward(Context context, Map<String, Object> param){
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
        // Creates the loader used by every later loadRewardAd() call; the permission request is
        // handed to the holder.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        TTAdManagerHolder.get().requestPermissionIfNecessary(mContext);
    }

    /**
     * 加载激励视频广告
     */
    public TTAdReward loadRewardAd(){
        // The default "" is passed to the preferences lookup, and the result is converted with
        // toString() and sent as the slot's user id.
        String userToken = SharedPreferencesUtils.get(mContext, "userToken", "").toString();

        AdSlot adSlot;
        // Both branches request the same reward (1 of 金币), deep links and vertical orientation;
        // only the express branch adds a 500 by 500 dp accepted size.
        if (mIsExpress) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(1)  //奖励的数量
                    //模板广告期望的大小，单位dp
                    .setExpressViewAcceptedSize(500,500)
                    .setUserID(userToken)
                    .setMediaExtra("media_extra") //用户透传的信息
                    .setOrientation(TTAdConstant.VERTICAL) //设置期望视频播放的方向，为 TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(1)  //奖励的数量
                    .setUserID(userToken)
                    .setMediaExtra("media_extra")
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();
        }
        //请求广告资源
        postAdData("load");
        // Set before the request so that a forced show() keeps rescheduling itself; onError or
        // onRewardVideoAdLoad clears it.
        mIsLoading = true;
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                L.e("Callback --> " + "onError: " + code + ", " + message);
                // Clearing the flag stops a forced show() from rescheduling itself.
                mIsLoading = false;
            }

            @Override
            public void onRewardVideoCached() {
                L.e("Callback --> " + "onRewardVideoCached");
                // Only this callback sets mIsLoaded to true, and the non-forced show() needs it as
                // well as the ad object; onRewardVideoAdLoad resets it to false for each new ad.
                mIsLoaded = true;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                L.d("rewardVideoAd loaded 广告类型：" + ad.getRewardVideoAdType());
                mIsLoaded = false;
                mIsLoading = false;
                // Storing the ad makes it playable by show(). The listeners are attached here,
                // before any show, so every playback of this ad reports its events.
                mTTRewardAd = ad;
                mTTRewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        L.d("Callback --> " + "激励视频展示");
                        // onShow runs before the "show" event is reported to the server.
                        if (onRewardListener != null){
                            onRewardListener.onShow();
                        }
                        //上传广告数据
                        postAdData("show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        L.d("Callback --> " + "rewardVideoAd bar click");
                        //上传广告数据
                        postAdData("click");
                    }

                    @Override
                    public void onAdClose() {
                        L.d("Callback --> " + "rewardVideoAd close");
                        // A close before the grant reply waits for grantDone.
                        if (mGranting) {
                            // grantDone() checks this flag and delivers the deferred onClose once
                            // the grant reply is in.
                            mClosedEarly = true;
                            return;
                        }
                        // With no grant pending, the close is passed on at once.
                        if (onRewardListener != null){
                            onRewardListener.onClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        L.d("Callback --> " + "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        L.e("Callback --> " + "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName){
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName;
                        L.e("Callback --> " + logString);
                        // onReward fires only when the SDK reports the reward as verified; the
                        // amount and name are only put into the log string.
                        if (rewardVerify && onRewardListener != null){
                            onRewardListener.onReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        L.e("Callback --> " + "rewardVideoAd has onSkippedVideo");
                    }


                });

                // The download listener only controls the toasts shown while an ad's app downloads
                // and installs.
                mTTRewardAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        L.d("onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        // mHasShowDownloadActive limits the "downloading" toast to once per active
                        // stretch; onIdle clears it so a later download shows the toast again.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            TToast.show(mContext, "下载中，点击下载区域暂停", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        L.d("onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        TToast.show(mContext, "下载暂停，点击下载区域继续", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        L.d("onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        TToast.show(mContext, "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        L.d("onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                        TToast.show(mContext, "下载完成，点击下载区域重新下载", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        L.d("onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                        TToast.show(mContext, "安装完成，点击下载区域打开", Toast.LENGTH_LONG);
                    }
                });
            }


        });
        return TTAdReward.this;
    }

    /**
     * Public and may be null; every call site checks it before use. setOnRewardListener replaces
     * it.
     */
    public OnRewardListener onRewardListener;
    public TTAdReward setOnRewardListener(OnRewardListener listener){
        this.onRewardListener = listener;
        return TTAdReward.this;
    }

    /**
     * 是否强制加载激励广告
     */
    public TTAdReward setForceLoad(boolean forceLoad){
        this.forceLoad = forceLoad;
        return TTAdReward.this;
    }

    /**
     * 展示广告
     */
    public void show(){
        // Forced mode ignores mIsLoaded and waits for the ad object only while a load is running.
        if (forceLoad){ //如果强制加载激励广告
            if (mTTRewardAd != null) {
                //在获取到广告后展示
                mTTRewardAd.showRewardVideoAd(mActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                // Cleared so the same ad object is not played twice. Another show() needs a new
                // loadRewardAd(), or it does nothing.
                mTTRewardAd = null;
            } else if (mIsLoading) {
                //延时加载
                mHandler.postDelayed(new Runnable() {
                    // Retries every 1000 ms on the main thread until the ad arrives or the load
                    // ends. For example, an ad delivered 2.5 s after show() plays on the third
                    // retry, at 3 s.
                    @Override
                    public void run() {
                        // Re-enters show(), so forceLoad is read again on each retry.
                        show();
                    }
                }, 1000);
            }

        } else { //优先加载激励广告
            // Non-forced mode needs both the ad object and the cached flag; otherwise the user is
            // told to load first and nothing is retried.
            if (mTTRewardAd != null && mIsLoaded) {
                //在获取到广告后展示
                mTTRewardAd.showRewardVideoAd(mActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                // Cleared after playing, as in forced mode. mIsLoaded stays true until the next
                // onRewardVideoAdLoad, but show() still refuses without an ad object.
                mTTRewardAd = null;
            } else {
                TToast.show(mContext, "请先加载资源");
            }
        }
    }

    /**
     * The grant request for the reward is sent; a close before its reply waits for grantDone.
     */
    public void grantSent(){
        // Has to be called before the ad closes for the deferral to apply; a close that already
        // happened has been passed to onClose.
        mGranting = true;
    }

    /**
     * The grant reply is in (msg is its failure, or null): on the main thread, shows the failure
     * and runs a close that waited for the reply.
     */
    public void grantDone(final String msg){
        // Posting to the main-looper handler runs the toast and the flag changes on the UI thread,
        // whichever thread reports the reply.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (msg != null) {
                    T.showMiddle(mContext, msg, 2000);
                }
                mGranting = false;
                // onClose is delivered here only when onAdClose arrived while the grant was
                // pending. If the ad is still open, onAdClose delivers it itself, because
                // mGranting is now false.
                if (mClosedEarly) {
                    mClosedEarly = false;
                    if (onRewardListener != null){
                        onRewardListener.onClose();
                    }
                }
            }
        });
    }

    /**
     * 上传广告操作数据
     */
    private void postAdData(String type){
        // Each call sends one request carrying the slot's "id" and "ads_name" (as strings, "null"
        // when absent) and the event type. The success body goes to L.d and onError does nothing.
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
            public void onError(String msg) {
            }
        });
    }

    /**
     * 激励广告回调
     */
    public interface OnRewardListener{
        void onShow(); //广告展示回调
        /**
         * May be delayed until grantDone() when a grant request is pending at close.
         */
        void onClose(); //广告关闭后回调
        void onReward(); //给用户奖励
    }

}
