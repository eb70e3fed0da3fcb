/*
 * Loads one template banner ad from the ad SDK into a FrameLayout the caller supplies, and reports
 * what happens to it to a backend. The constructor reads the slot id from the param map and gets a
 * TTAdNative. loadBannerAd then clears the container, posts a "load" event and asks for the ad
 * asynchronously. When the ad arrives, interaction, dislike and, for download ads, download
 * listeners are attached before render(). A successful render swaps the ad view into the container
 * and notifies the optional OnBannerListener, while show and click events go out through
 * postAdData, which reads the same mParam as the constructor.
 */
package com.branolin.wtzj.ttad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//banner广告
public class TTAdBannerExpress {

    private static final String TAG = "TTAD";
    private Handler mHandler;
    /**
     * The same object as mActivity; it is used for SDK setup, toasts and the custom dislike
     * dialog.
     */
    private Context mContext;
    /**
     * Cast from the constructor's context; setDislikeCallback needs it for the default dislike
     * popup.
     */
    private Activity mActivity;
    private String mCodeId;

    /**
     * Created once per instance in initTTSDKConfig and reused by every loadBannerAd call.
     */
    private TTAdNative mTTAdNative;
    /**
     * Holds the first ad of the latest successful load; each new load overwrites it.
     */
    private TTNativeExpressAd mTTBannerAd;

    /**
     * Set on the first onDownloadActive and never reset, so the "downloading" toast appears at
     * most once per instance, even across several loads.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Assigned on each loadBannerAd call; SDK callbacks read this field when they fire, so they
     * act on the container from the most recent call.
     */
    private FrameLayout mExpressContainer;

    /**
     * Map owned by the caller; the keys pos_id, id and ads_name are read from it.
     */
    private Map<String, Object> mParam;

    /**
     * The context must be an Activity or the cast throws ClassCastException, and param must be
     * non-null or param.get throws NullPointerException.
     */
    public TTAdBannerExpress(Context context ,Map<String, Object> param) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mContext = context;
        this.mActivity=(Activity) context;
        this.mParam = param;
        // String.valueOf turns a missing pos_id into the text "null", which is then used as the
        // slot id.
        mCodeId = String.valueOf(param.get("pos_id"));
        initTTSDKConfig();
    }

    private void initTTSDKConfig() {
        mTTAdNative=TTAdManagerHolder.get().createAdNative(mContext);
        // The permission request is handed to TTAdManagerHolder on every construction.
        TTAdManagerHolder.get().requestPermissionIfNecessary(mContext);
    }

    /**
     * Returns this at once and the ad arrives later through the listener; the width and height set
     * only the requested ad size, not the container's.
     */
    public TTAdBannerExpress loadBannerAd(FrameLayout expressContainer,int bannerAdW,int bannerAdH){
        this.mExpressContainer=expressContainer;
        // Cleared before the request so an earlier ad does not stay visible while the new one
        // loads or if the load fails.
        expressContainer.removeAllViews();
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(bannerAdW,bannerAdH) //期望模板广告view的宽、高，单位dp
                .build();

        //上传接口
        postAdData("load");

        // banner广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load failure the container is emptied and onBannerListener is never called.
                L.e("load error : " + code + ", " + message);
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                L.e("load success BannerAd ");
                // A null or empty result leaves the container as loadBannerAd cleared it, with no
                // callback to the caller.
                if (ads == null || ads.size() == 0){
                    return;
                }
                //如果要监听dislike事件，在render前需要设置
                mTTBannerAd = ads.get(0);
                // 30 * 1000 gives 30000 ms between carousel slides.
                mTTBannerAd.setSlideIntervalTime(30 * 1000);
                // Must be attached before render(), because render results arrive through this
                // listener.
                mTTBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        L.e("广告被点击");
                        postAdData("click");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        L.e("广告展示");
                        postAdData("show");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure is only logged; the container stays empty and onSuccess
                        // is not called.
                        L.e(msg + " code:" + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        L.e("渲染成功");
                        // Clearing again keeps exactly one ad view in the container even if render
                        // succeeds more than once.
                        mExpressContainer.removeAllViews();
                        mExpressContainer.addView(view);
                        // onBannerListener is read at this moment, so setting it after
                        // loadBannerAd returns still works if it is set before rendering finishes.
                        if (null != onBannerListener) onBannerListener.onSuccess();
                    }
                });
                // 设置dislike
                bindDislike(mTTBannerAd, false);
                // The download listener is attached only for ads whose interaction starts an app
                // download.
                if (mTTBannerAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    mTTBannerAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // Guarded by the flag on the instance, so repeated progress callbacks
                            // do not repeat this toast.
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                                T.show(mContext, "下载中，点击暂停", 2000);
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            T.show(mContext, "下载暂停，点击继续", 2000);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            T.show(mContext, "下载失败，点击重新下载", 2000);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            T.show(mContext, "安装完成，点击图片打开", 2000);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            T.show(mContext, "点击安装", 2000);
                        }
                    });
                }
                //调用render开始渲染广告
                mTTBannerAd.render();
            }
        });
        return this;
    }

    //广告状态接口
    public interface OnBannerListener{
        /**
         * Called once per successful render, after the ad view has been added to the container.
         */
        void onSuccess();
    }

    /**
     * Public and optional; when it is null, no one is notified.
     */
    public OnBannerListener onBannerListener;

    /**
     * Returns this so the call can be chained with loadBannerAd.
     */
    public TTAdBannerExpress setOnBannerListener(OnBannerListener onBannerListener){
        this.onBannerListener=onBannerListener;
        return this;
    }

    /**
     * With customStyle false, the SDK's default dislike popup is bound to mActivity; with true, a
     * DislikeDialog built from the ad's filter words is used instead. Either way, choosing a
     * reason empties the container.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // Without filter words no dialog is attached, and the default callback is not set
            // either.
            if (words ==null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(mContext, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            // Returns here so the default callback is not bound as well.
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Cancel and refuse leave the ad in place; only a selected reason removes it.
                L.e("点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                L.e("点击取消 ");
            }

            @Override
            public void onRefuse() {

            }
        });
    }


    /**
     * Sends an ad event and does not wait on it: the reply is only logged and errors are ignored,
     * so a failed post never affects how the ad is shown.
     */
    private void postAdData(final String type){
        Map<String, Object> data=new HashMap<>();
        // A missing id or ads_name key is sent as the text "null".
        data.put("adid",String.valueOf(mParam.get("id")));
        data.put("type",type);//[load]加载[show]显示[click]点击
        data.put("title",String.valueOf(mParam.get("ads_name")));
        HttpUtils.post("abill/adpost", data, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                L.d(result);
            }

            @Override
            public void onError(String error) {
                
            }
        });
    }

}
