/*
 * A non-cancelable Android dialog that, once shown, fills in its title and message and widens to
 * the screen width. It then asks the ad server for a native ad position, loads that ad into a 10:7
 * container, and counts down four seconds before revealing the close icon. The positive button
 * fetches a reward ad position while a shared LoadingDialog is visible. Watching the ad calls
 * addCoin, which stores the server's coin amount, and closing the ad may open a CoinDialog and
 * then dismisses this dialog. Network replies hand all view work to a main-looper Handler.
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

public class FuliDialog extends Dialog {

    private static final String TAG = "fuliDialog";

    private TextView titleTv; //标题
    private TextView messageTv; //内容
    private TextView negtiveBn; //取消按钮
    private LinearLayout positiveBn; //确定按钮
    private TextView timeTv;
    private ImageView closeImg;
    private FrameLayout mExpressContainer;
    /**
     * Holds the reward ad created by the latest reward-position reply; addCoin uses it to wrap the
     * coin request in grantSent and grantDone, and it is always assigned before its own listener
     * can call onReward.
     */
    private TTAdReward ttAdReward;

    private String message;
    private String title;
    /**
     * Bound to the main looper so that every network callback can post its view and ad work onto
     * the UI thread, whichever thread delivers the reply.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays 0 until an addcoin reply with status "1" arrives; onClose treats 0 as no reward.
     */
    private int coin = 0;

    private Context mContext;
    private Activity mActivity;

    /**
     * The context must be an Activity, since the cast throws ClassCastException for any other
     * Context.
     */
    public FuliDialog(Context mContext) {
        super(mContext, R.style.CustomDialog);
        this.mContext = mContext;
        this.mActivity = (Activity) mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_fuli);
        // With both calls, back presses and outside taps are ignored, so the dialog leaves only
        // through the negative button, the close icon, or the reward ad's onClose.
        setCanceledOnTouchOutside(false);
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

        // 根据屏幕宽度动态设置广告视图大小
        int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
        int screenWidthDP = DisplayMetricsUtils.px2dip(mContext, screenWidth);
        // Example: a 360dp-wide screen gives adWidth 296 and adHeight 296 * 7 / 10 = 207 after
        // integer division.
        int adWidth = screenWidthDP - 64;
        int adHeight = adWidth * 7 / 10; // 宽高比为 10:7
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mExpressContainer.getLayoutParams();
        // Layout params take pixels, so the dp height is converted back; only the height is
        // changed and the width is left to the layout.
        lp.height = DisplayMetricsUtils.dip2px(mContext, adHeight);
        mExpressContainer.setLayoutParams(lp);
    }

    private void initEvent() {
        //确定按钮监听器
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }

                // The dialog stays open here and is dismissed from the reward ad's onClose; each
                // tap starts a new position request.
                getRewardAdPosData();
            }
        });
        //取消按钮监听
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
                // The close icon below behaves exactly like this button, calling onNegtiveClick
                // and then dismissing.
                dismiss();
            }
        });

        //关闭按钮
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
                dismiss();
            }
        });

    }

    private void refreshView() {
        // Empty or unset values leave whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Applied on every show, so the dialog window spans the full screen width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Each call to show() starts a fresh native ad request and, on success, a fresh countdown.
        getBannerAdPosData();

        // Runs after setText so the gradient is measured against the final title width.
        setTextViewStyles(titleTv); //标题渐变色
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, so the views have been found before
        // refreshView touches them.
        super.show();
        refreshView();
    }

    public interface OnClickBottomListener {
        void onPositiveClick();
        void onNegtiveClick();
    }

    /**
     * May be null; every click handler checks it before calling.
     */
    public OnClickBottomListener onClickBottomListener;

    public String getMessage() {
        return message;
    }

    /**
     * The setters only store values, which refreshView reads during show(), so they must be called
     * before show() to take effect.
     */
    public FuliDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public FuliDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FuliDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    private void getBannerAdPosData() {
        Map params = new HashMap<String, Object>();
        params.put("id", AdsUtils.FULI_DIALOG_NATIVE);

        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Map<String, Object> resp = CommonUtils.getMap(response);
                // Only status "1" goes on; any other status or a network error leaves the
                // container empty, so no countdown runs and the close icon is not shown by this
                // code.
                if (resp.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(resp.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 根据屏幕宽度动态设置广告视图大小
                            int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
                            int screenWidthDP = DisplayMetricsUtils.px2dip(mContext, screenWidth);
                            int adWidth = screenWidthDP - 64;
                            // The same dp sizing as initView, passed to the loader so the ad
                            // matches the container's height.
                            int adHeight = adWidth * 7 / 10; // 宽高比为 10:7

                            new TTAdNativeExpress(mContext, data)
                                    .loadNativeAd(mExpressContainer, adWidth, adHeight)
                                    .setOnBannerListener(new TTAdNativeExpress.OnBannerListener() {
                                        @Override
                                        public void onSuccess() {
                                            // Four seconds total with one-second ticks; the timer
                                            // starts only after the native ad reports success.
                                            CountDownTimer timer = new CountDownTimer(4000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    timeTv.setVisibility(View.VISIBLE);
                                                    // Integer division truncates, so 2600 ms remaining
                                                    // shows as "2s".
                                                    timeTv.setText(millisUntilFinished / 1000 + "s");
                                                }
                                                @Override
                                                public void onFinish() {
                                                    timeTv.setVisibility(View.GONE);
                                                    // This is the only place where this class makes the
                                                    // close icon visible.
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
                // 空具体实现
            }
        });
    }

    /**
     * 获取激励广告位数据
     */
    private void getRewardAdPosData() {
        // This loading dialog is dismissed in the reward ad's onShow, or when the request fails.
        LoadingDialog.getInstance(mContext).show();

        Map params = new HashMap<String, Object>();
        params.put("id", AdsUtils.FULI_DIALOG_REWARD);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Map<String, Object> resp = CommonUtils.getMap(response);
                // Any status other than "1" closes the loading dialog and shows the server's msg
                // text.
                if (resp.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(resp.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ttAdReward = new TTAdReward(mContext, data);
                            // The listener is attached before show() is called, so onShow can
                            // dismiss the loading dialog.
                            ttAdReward.setForceLoad(true).loadRewardAd()
                                    .setOnRewardListener(new TTAdReward.OnRewardListener() {
                                        @Override
                                        public void onShow() {
                                            LoadingDialog.getInstance(mContext).dismiss();
                                        }

                                        @Override
                                        public void onReward() {
                                            // The coin amount is requested from the server only
                                            // after the ad reports a reward.
                                            addCoin();
                                        }

                                        @Override
                                        public void onClose() {
                                            // coin holds the amount from the addcoin reply; a
                                            // pending reply runs this again when it arrives. While
                                            // it is 0, no CoinDialog opens. The CoinDialog gets double the
                                            // amount: with 50, the message shows "50" and setCoin
                                            // receives 100.
                                            if (coin > 0) {
                                                new CoinDialog(mContext).setAdId(AdsUtils.DIALOG_COIN_NATIVE)
                                                        .setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                                                        .setCoin(coin*2)
                                                        .setTitle("金币奖励")
                                                        .setMessage(String.valueOf(coin))
                                                        .show();
                                            }

                                            // The dialog is dismissed whether or not a CoinDialog
                                            // opened.
                                            dismiss();
                                        }
                                    }).show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance(mContext).dismiss();
                            // The toast stays for 2000 ms in the middle of the screen.
                            T.showMiddle(mContext, resp.get("msg").toString(), 2000);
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
        // grantSent is called before the request, and each reply path then calls grantDone once:
        // null on success, otherwise the server message or the error text.
        ttAdReward.grantSent();
        Map params = new HashMap<String, Object>();
        // If no token is stored, the empty default is sent.
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("fuli/addcoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Map<String, Object> resp = CommonUtils.getMap(response);
                if (resp.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(resp.get("data").toString());
                    // The reply's data.coin must be an integer string; anything else makes
                    // parseInt throw a NumberFormatException.
                    coin = Integer.parseInt(data.get("coin").toString());
                    ttAdReward.grantDone(null);
                } else {
                    ttAdReward.grantDone(resp.get("msg").toString());
                }
            }

            @Override
            public void onError(String error) {
                ttAdReward.grantDone(error);
            }
        });
    }

    public void setTextViewStyles(TextView textView) {
        // Passing 0 for both specs measures with UNSPECIFIED mode, which yields the text's natural
        // width.
        textView.measure(0, 0); // 首次显示时尚未测量
        // A horizontal gradient runs from x = 0 to the measured width; CLAMP holds the end color
        // past that width.
        LinearGradient linearGradientR = new LinearGradient(0f, 0f, textView.getMeasuredWidth(), 0f, Color.parseColor("#7d482f"), Color.parseColor("#c77c38"), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradientR);
        textView.invalidate();
    }
}
