/*
 * Shows a non-cancelable dialog with a gradient title, a native ad slot and a positive button
 * that, by default, plays a rewarded video ad and credits coins. Callers chain setAdId (native
 * slot), setAdId2 (reward slot), setCoin and the text setters before show(). show() fills the
 * views, widens the window and loads the native ad. The positive button then fetches the reward
 * slot, plays it, posts the coin grant to the server and, once the video closes with the grant
 * confirmed, opens a CoinDialog for a doubled amount before dismissing itself. Server callbacks
 * reach the main thread through a shared handler.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.branolin.wtzj.R;
import com.branolin.wtzj.ttad.TTAdNativeExpress;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class LixianDialog extends Dialog {

    private static final String TAG = "LixianDialog";
    private Context mContext;
    private Activity mActivity;

    /**
     * Main-looper handler that every network callback below uses before touching views, the
     * loading dialog or T.showMiddle.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView titleTv;
    private TextView messageTv;
    private TextView timeTv;
    private ImageView closeImg;
    private TextView negtiveBn;
    private LinearLayout positiveBn;
    private FrameLayout mExpressContainer;

    /**
     * Created for each reward request and kept so that addCoin can report grant progress to the
     * same ad instance.
     */
    private TTAdReward ttAdReward;
    /**
     * Reward slot id sent by getRewardAdPosData; the native slot uses adId.
     */
    private String adId2;
    /**
     * Native slot id read by getBannerAdPosData when show() runs, so it must be set before then.
     */
    private String adId;
    /**
     * Starts as the caller's amount sent to user/addcoin, then is overwritten by the amount the
     * server reports back.
     */
    private int coin = 0;
    /**
     * Set only after the server confirms the coin grant; onClose checks it before opening the
     * follow-up dialog.
     */
    private boolean granted;
    private String title, message, positive;

    public OnClickBottomListener onClickBottomListener;

    public LixianDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_lixian);
        setCanceledOnTouchOutside(false);  // 点击外部无效
        setCancelable(false);   // 返回键无效
        // initView runs before initEvent, which attaches listeners to the views that initView
        // finds.
        initView();
        initEvent();
    }

    private void initView(){
        titleTv = findViewById(R.id.titleTv);
        messageTv = findViewById(R.id.messageTv);
        timeTv = findViewById(R.id.timedownTv);
        closeImg = findViewById(R.id.closeImg);
        negtiveBn = findViewById(R.id.negtiveBn);
        positiveBn = findViewById(R.id.positiveBn);
        mExpressContainer = findViewById(R.id.express_container);

        //广告容器高度为宽度的7/10
        int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
        // Same sizing as the later ad request uses: the dp screen width minus 64, with a height of
        // 7/10 of that. For example, 400 dp gives 336 by 235, since 235.2 is truncated.
        int screenWidthDp = DisplayMetricsUtils.px2dip(mContext, screenWidth);
        int expressWidth = screenWidthDp - 64;
        int expressHeight = expressWidth * 7 / 10;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mExpressContainer.getLayoutParams();
        params.height = DisplayMetricsUtils.dip2px(mContext, expressHeight);
        mExpressContainer.setLayoutParams(params);
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A listener replaces the built-in reward flow entirely; only without one does the
                // button start the rewarded ad.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
                else {
                    getRewardAdPosData();
                }
            }
        });
        //取消按钮
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike InfoDialog, these paths leave closing to the listener when one is set;
                // without a listener they just dismiss.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
                else {
                    dismiss();
                }

            }
        });
        //关闭按钮
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
                else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the views exist; each show() requests the native ad again.
        refreshView();
    }

    /**
     * 刷新界面的控件的值
     */
    private void refreshView() {
        // 如果用户自定了title和message
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

        // 设置宽度
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度为屏幕宽度
        dialogWindow.setAttributes(lp);
        // Sends adId as it is at show time.
        getBannerAdPosData();
        // Applied after the title text is set, because the gradient length depends on the measured
        // width of that text.
        setTextViewStyles(titleTv);
    }

    public String getTitle() {
        return title;
    }

    public LixianDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public LixianDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public LixianDialog setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getAdId2() {
        return adId2;
    }

    public LixianDialog setAdId2(String adId2) {
        this.adId2 = adId2;
        return this;
    }

    public int getCoin() {
        return coin;
    }

    /**
     * This is the amount sent when the coin request runs, so set it before the positive button is
     * pressed.
     */
    public LixianDialog setCoin(int coin) {
        this.coin = coin;
        return this;
    }

    public LixianDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * 点击按钮回调
     */
    public interface OnClickBottomListener {
        void onPositiveClick();
        void onNegtiveClick();
    }

    private void getBannerAdPosData(){
        //加载广告位数据
        //广告位id，
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", adId);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Only status "1" loads the ad; other statuses and errors leave the container
                // empty.
                Map jsonMap = CommonUtils.getMap(result);
                //获取广告位成功
                if (jsonMap.get("status").toString().equals("1")) {
                    // data is a nested JSON string parsed separately into the slot configuration
                    // for TTAdNativeExpress.
                    Map data = CommonUtils.getMap(jsonMap.get("data").toString());
                    //在主线程中操作UI
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //创建一个广告位并获取广告数据
                            TTAdNativeExpress ttAdNativeExpress = new TTAdNativeExpress(mContext, data);
                            int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
                            int screenWidthDp = DisplayMetricsUtils.px2dip(mContext, screenWidth);
                            int expressWidth = screenWidthDp - 64;
                            // Matches the container height set in initView, so the requested ad
                            // fits the reserved space.
                            int expressHeight = expressWidth * 7 / 10;
                            ttAdNativeExpress.loadNativeAd(mExpressContainer, expressWidth, expressHeight)
                                    .setOnBannerListener(new TTAdNativeExpress.OnBannerListener() {
                                        @Override
                                        public void onSuccess() {
                                        }
                                    });

                        }
                    });
                }

            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void getRewardAdPosData() {
        // The shared loading dialog stays up until the video reports onShow or a failure branch
        // below dismisses it, so each branch must close it.
        LoadingDialog.getInstance(mContext).show();
        //广告位id，
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", adId2);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Any status other than "1" takes the else branch, which closes the loading dialog
                // and shows the server's msg.
                Map jsonMap = CommonUtils.getMap(result);
                //获取广告位成功
                if (jsonMap.get("status").toString().equals("1")) {
                    Map data = CommonUtils.getMap(jsonMap.get("data").toString());
                    //在主线程中操作UI
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //创建一个广告位并获取广告数据
                            ttAdReward = new TTAdReward (mContext, data);
                            ttAdReward.setForceLoad(true).loadRewardAd()
                                    .setOnRewardListener(new TTAdReward.OnRewardListener() {
                                        // On the success path, onShow is where the loading dialog
                                        // opened by getRewardAdPosData is closed.
                                        @Override
                                        public void onShow() {
                                            //视频广告展示回调时，隐藏loading
                                            LoadingDialog.getInstance(mContext).dismiss();
                                        }

                                        // onReward only starts the server credit; granted stays
                                        // false until that request succeeds.
                                        @Override
                                        public void onReward() {
                                            //给用户添加金币
                                            addCoin();
                                        }

                                        // Example: setCoin(50) with a server reply of 80 gives a
                                        // CoinDialog with message "80" and setCoin(160). A failed
                                        // grant or a coin value of 0 skips it, and this dialog is
                                        // dismissed either way.
                                        @Override
                                        public void onClose() {
                                            //视频广告关闭回调时, 金币已到账则弹出 金币奖励提示弹框
                                            if (granted && coin > 0) {
                                                new CoinDialog(mContext)
                                                        .setAdId(AdsUtils.DIALOG_COIN2_NATIVE)
                                                        .setAdId2(AdsUtils.DIALOG_COIN2_REWARD)
                                                        .setCoin(coin * 2)
                                                        .setTitle("金币奖励")
                                                        .setMessage(String.valueOf(coin))
                                                        .show();
                                            }
                                            dismiss();
                                        }
                                    }).show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog is closed first, and the server's msg is then
                            // passed to T.showMiddle on the main thread.
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, jsonMap.get("msg").toString(), 2000);
                        }
                    });
                }

            }

            @Override
            public void onError(String error) {
                // Transport errors take the same main-thread path, passing the error text instead
                // of msg.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, error, 2000);
                    }
                });
            }
        });
    }

    private void addCoin() {
        // grantSent is reported before the request, and every outcome below ends with grantDone:
        // null on success, otherwise the server msg or the error text.
        ttAdReward.grantSent();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("coin", coin);
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));

        HttpUtils.post("user/addcoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map jsonMap = CommonUtils.getMap(result);
                //添加金币成功
                if (jsonMap.get("status").toString().equals("1")) {
                    Map data = CommonUtils.getMap(jsonMap.get("data").toString());
                    // The server's coin value replaces the requested amount, so the follow-up
                    // dialog shows the server's figure.
                    coin = Integer.parseInt(data.get("coin").toString());
                    // Set after coin is updated, because onClose needs both the flag and the new
                    // amount.
                    granted = true;
                    ttAdReward.grantDone(null);
                } else {
                    ttAdReward.grantDone(jsonMap.get("msg").toString());
                }
            }

            @Override
            public void onError(String error) {
                ttAdReward.grantDone(error);
            }
        });
    }

    /**
     * 设置彩色字体
     * */
    public void setTextViewStyles(TextView textView){
        // measure(0, 0) uses UNSPECIFIED specs, giving the natural text width before any layout
        // pass.
        textView.measure(0, 0); // 首次显示时尚未测量
        // A horizontal gradient from x=0 to the measured width; CLAMP keeps the end color beyond
        // it.
        LinearGradient linearGradient=new   LinearGradient(0,0, textView.getMeasuredWidth(),0,
                Color.parseColor("#7d482f"),Color.parseColor("#c77c38"), Shader.TileMode.CLAMP);
        // A shader on the paint colors the glyphs by x position; invalidate redraws the view with
        // it.
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }
}
