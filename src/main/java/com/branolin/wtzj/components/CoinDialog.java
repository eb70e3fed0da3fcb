/*
 * A reward-offer dialog: the caller fills title, message, two ad position ids and a coin amount
 * through chained setters, then calls show(). On show, the text is applied, the window is widened
 * and a banner ad is fetched by adId into a container sized from the screen width; once it loads,
 * a countdown runs and then reveals the close icon. The positive button fetches a rewarded ad by
 * adId2; its reward callback posts the coin amount to the server, and its close callback opens
 * CoinDialog2 only if that grant succeeded. The fields coin, granted and ttAdReward carry state
 * between these asynchronous steps.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.branolin.wtzj.util.SoundUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class CoinDialog extends Dialog {
    private static final String TAG = "CoinDialog";

    private Context mContext;
    private Activity mActivity;
    private TextView titleTv;
    private TextView messageTv;
    private TextView timeTv;
    private ImageView closeImg;
    private TextView negtiveBn;
    private LinearLayout positiveBn;
    private FrameLayout mExpressContainer;
    /**
     * Bound to the main looper so that work started from network callbacks can be posted back to
     * the UI thread before touching views or ads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TTAdReward ttAdReward;

    private String title;
    private String message;
    private String adId;
    private String adId2;
    /**
     * Starts as the amount to request; after a successful grant it is replaced by the coin value
     * from the server response, and CoinDialog2 shows that value.
     */
    private int coin = 0;
    /**
     * Becomes true only when the add-coin request returns status 1; the close handler checks it so
     * the follow-up dialog appears only after the coins were credited.
     */
    private boolean granted;

    public CoinDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        // The cast means the dialog must be built with an Activity context; any other Context
        // throws ClassCastException here.
        this.mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_coin);
        setCanceledOnTouchOutside(false);
        // With outside taps and back press both disabled, the dialog closes only through the
        // negative button, the close icon or the reward flow.
        setCancelable(false);

        initView();
        initEvent();
    }

    private void initView() {
        titleTv = findViewById(R.id.titleTv);
        messageTv = findViewById(R.id.messageTv);
        timeTv = findViewById(R.id.timedownTv);
        closeImg = findViewById(R.id.closeImg);
        negtiveBn = findViewById(R.id.negtiveBn);
        positiveBn = findViewById(R.id.positiveBn);
        mExpressContainer = findViewById(R.id.express_container);
        //广告宽度
        int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
        // Example: a 1080 px wide screen at density 3 gives 360 dp, minus 64 leaves 296 dp, and
        // 296 * 7 / 10 gives a height of 207 dp after integer division.
        int bannerWidth = DisplayMetricsUtils.px2dip(mContext, screenWidth) - 64;
        //广告高度
        int bannerHeight = bannerWidth * 7 / 10;
        //修改广告框大小
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mExpressContainer.getLayoutParams();
        // Only the height is changed; the width stays as the layout defines it, and the same dp
        // sizes are passed to the ad loader later.
        params.height = DisplayMetricsUtils.dip2px(mContext, bannerHeight);
        mExpressContainer.setLayoutParams(params);
        //播放音效
        SoundUtils.playSoundByMedia(R.raw.a1);
    }

    private void initEvent() {
        // 确定事件
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the rewarded-ad flow; this dialog stays open until that ad closes.
                CoinDialog.this.getRewardAdPosData();
            }
        });
        //取消事件
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoinDialog.this.dismiss();
            }
        });
        //关闭事件
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoinDialog.this.dismiss();
            }
        });
    }

    private void refreshView() {
        //标题
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        //消息
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

        //设置宽度
        Window window = getWindow();
        // This runs after super.show(), so the window exists and the full-width setting takes
        // effect on the dialog being shown.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        //获取广告信息
        getBannerAdPosData();
        //标题渐变色
        setTextViewStyles(titleTv);
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on first display, so the views used by refreshView are bound
        // before it reads them.
        refreshView();
    }

    public String getTitle() {
        return title;
    }

    public CoinDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CoinDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public CoinDialog setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getAdId2() {
        return adId2;
    }

    public CoinDialog setAdId2(String adId2) {
        this.adId2 = adId2;
        return this;
    }

    public int getCoin() {
        return coin;
    }

    public CoinDialog setCoin(int coin) {
        this.coin = coin;
        return this;
    }

    /**
     * 获得Banner广告位数据
     */
    private void getBannerAdPosData() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", adId);
        // The banner and reward flows share this endpoint and differ only in the id they send; the
        // response's data map is handed unchanged to the ad class.
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map resultParam = CommonUtils.getMap(result);
                // Any status other than "1", and any request error, leaves the container empty and
                // starts no countdown.
                if (resultParam.get("status").toString().equals("1")) {
                    Map data = CommonUtils.getMap(resultParam.get("data").toString());
                    // The ad view and the countdown must be created on the main thread, so the
                    // rest is posted to the main handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //广告宽度
                            int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
                            // Recomputed with the same formula as initView so the requested ad
                            // size matches the container height set there.
                            int bannerWidth = DisplayMetricsUtils.px2dip(mContext, screenWidth) - 64;
                            //广告高度
                            int bannerHeight = bannerWidth * 7 / 10;
                            //显示
                            new TTAdNativeExpress(mContext, data)
                                    .loadNativeAd(mExpressContainer, bannerWidth, bannerHeight)
                                    .setOnBannerListener(new TTAdNativeExpress.OnBannerListener() {
                                        @Override
                                        public void onSuccess() {
                                            //倒计时
                                            CountDownTimer timer = new CountDownTimer(4000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    timeTv.setVisibility(View.VISIBLE);
                                                    timeTv.setText(millisUntilFinished / 1000 + "s");
                                                }

                                                @Override
                                                public void onFinish() {
                                                    timeTv.setVisibility(View.GONE);
                                                    // The close icon is revealed only after the
                                                    // countdown ends.
                                                    closeImg.setVisibility(View.VISIBLE);
                                                }
                                            };
                                            timer.start();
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

    /**
     * 获取激励广告位
     */
    private void getRewardAdPosData() {
        // The loading dialog stays up until the ad reports onShow, or until a failed status or
        // error below dismisses it.
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> params = new HashMap<>();
        params.put("id", adId2);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map resultParam = CommonUtils.getMap(result);
                if (resultParam.get("status").toString().equals("1")) {
                    Map data = CommonUtils.getMap(resultParam.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Kept in a field because addCoin, called later from the reward
                            // callback, reports grantSent and grantDone on this same object.
                            ttAdReward = new TTAdReward(mContext, data);
                            ttAdReward.setForceLoad(true)
                                    .loadRewardAd()
                                    .setOnRewardListener(new TTAdReward.OnRewardListener() {
                                        @Override
                                        public void onShow() {
                                            LoadingDialog.getInstance(mContext).dismiss();
                                        }

                                        @Override
                                        public void onReward() {
                                            // Rewards are credited by the server; the local coin
                                            // value only changes once the server replies with
                                            // status 1.
                                            CoinDialog.this.addCoin();
                                        }

                                        @Override
                                        public void onClose() {
                                            //显示金币奖励弹窗（仅在金币已到账时）
                                            if (granted && CoinDialog.this.coin > 0) {
                                                new CoinDialog2(mContext).setAdId(AdsUtils.DIALOG_COIN2_NATIVE)
                                                        .setAdId2(AdsUtils.DIALOG_COIN2_REWARD)
                                                        .setTitle("金币奖励")
                                                        .setMessage(String.valueOf(CoinDialog.this.coin)).show();
                                            }

                                            // This dialog is dismissed whether or not the coins
                                            // were granted.
                                            CoinDialog.this.dismiss();
                                        }
                                    }).show();
                        }
                    });
                } else {
                    // On a non-success status the server's msg text is shown as a two-second
                    // toast, after hiding the loading dialog.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, resultParam.get("msg").toString(), 2000);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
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

    /**
     * 添加金币
     */
    private void addCoin() {
        // grantSent is reported before the request starts; every outcome below then calls
        // grantDone once, with null for success or with an error text.
        ttAdReward.grantSent();
        Map<String, Object> params = new HashMap<>();
        params.put("coin", this.coin);
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/addcoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    Map dataMap = CommonUtils.getMap(resultMap.get("data").toString());
                    // The amount the server returns overwrites the requested amount, and
                    // CoinDialog2 displays this returned value.
                    CoinDialog.this.coin = Integer.parseInt(dataMap.get("coin").toString());
                    // The flag is set before grantDone is called, so anything grantDone triggers
                    // already sees the grant as done.
                    granted = true;
                    ttAdReward.grantDone(null);
                } else {
                    ttAdReward.grantDone(resultMap.get("msg").toString());
                }
            }

            @Override
            public void onError(String error) {
                ttAdReward.grantDone(error);
            }
        });
    }

    /**
     * 设置标题样式
     */
    public void setTextViewStyles(TextView textView) {
        // Measuring with unspecified size gives the text's natural width even before the first
        // layout pass, so the gradient spans the title text.
        textView.measure(0, 0); // 首次显示时尚未测量
        // A horizontal gradient from x 0 to the measured width; CLAMP repeats the end colours past
        // either edge.
        Shader shader = new LinearGradient(0, 0, textView.getMeasuredWidth(), 0, Color.parseColor("#7d482f"), Color.parseColor("#c77c38"), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        // Redraws the view so the new shader on its paint is used.
        textView.invalidate();
    }
}
