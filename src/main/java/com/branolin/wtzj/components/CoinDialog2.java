/*
 * Shows a modal coin reward dialog that the user cannot dismiss by tapping outside or pressing
 * back, and earns its reward through two ads. Each show() fills in the title and message, widens
 * the window to full width, asks the ad server for the native ad position under adId and loads
 * that ad into the container. Once the ad loads, a four second countdown reveals the close icon.
 * Without an external listener, the positive button fetches the reward video position under adId2.
 * It plays the video, credits coin through user/addcoin, and on close may open a CoinDialog before
 * dismissing. The chained setters must run before show(), because refreshView reads the fields at
 * that point.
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
import com.branolin.wtzj.util.SoundUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class CoinDialog2 extends Dialog {

    private static final String TAG = "CoinDialog";

    /**
     * Bound to the main looper so that work from network and ad callbacks can be posted onto the
     * UI thread, which owns the views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Activity mActivity;
    private Context mContext;
    private TextView titleTv;
    private TextView messageTv;
    private TextView timeTv;
    private ImageView closeImg;
    private TextView negtiveBn;
    private LinearLayout positiveBn;
    private FrameLayout mExpressContainer;
    private String title;
    private String message;
    private String adId;
    /**
     * Starts as the amount passed to setCoin. After a successful addCoin it holds the coin value
     * returned by the server.
     */
    private int coin = 0;
    /**
     * Set only after user/addcoin reports status 1. onClose checks it so the follow-up dialog
     * opens only for a credited reward.
     */
    private boolean granted;
    private String adId2;
    private TTAdReward ttAdReward;
    private String positive;

    public OnClickBottomListener onClickBottomListener;

    public CoinDialog2(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        // The cast throws ClassCastException unless the dialog is built with an Activity context.
        this.mActivity = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_dialog_coin2);
        // Both flags are turned off, so the dialog can only be closed through the buttons or the
        // close icon, or by the listener's own handling.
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

        int width = DisplayMetricsUtils.getScreenWidth(mContext);
        // Converts the screen width to dp and removes 64 dp of margins. For example, 1080 px at
        // density 3 gives 360 dp, then 296 dp.
        int expectWidth = DisplayMetricsUtils.px2dip(mContext, width) - 64;
        // Integer division gives the container a 10:7 aspect ratio. For 296 dp the height is 2072
        // / 10, which truncates to 207 dp.
        int expectHeight = expectWidth * 7 / 10;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mExpressContainer.getLayoutParams();
        // The height is converted back to pixels, because LayoutParams takes px while the ad load
        // works in dp.
        params.height = DisplayMetricsUtils.dip2px(mContext, expectHeight);
        mExpressContainer.setLayoutParams(params);

        SoundUtils.playSoundByMedia(R.raw.a1);
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener, if one is set, replaces the built-in behaviour completely. Neither
                // the reward ad nor dismiss runs then.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                } else {
                    getRewardAdPosData();
                }
            }
        });

        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                } else {
                    dismiss();
                }
            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Runs after every show, so each show reloads the native ad and a new countdown starts once it
     * succeeds.
     */
    private void refreshView() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the width is changed. The height stays as the window's current attributes give it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度

        dialogWindow.setAttributes(lp);

        // 加载信息流广告
        getBannerAdPosData();

        // Runs last, after the title text is set, because the gradient width is measured from the
        // current text.
        setTextViewStyles(titleTv);
    }

    @Override
    public void show() {
        // On the first call, super.show() triggers onCreate. That assigns the views before
        // refreshView uses them.
        super.show();

        refreshView();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this for chaining. The value is read only in refreshView, so it must be set before
     * show().
     */
    public CoinDialog2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CoinDialog2 setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public CoinDialog2 setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getAdId2() {
        return adId2;
    }

    public CoinDialog2 setAdId2(String adId2) {
        this.adId2 = adId2;
        return this;
    }

    public int getCoin() {
        return coin;
    }

    /**
     * The amount sent to user/addcoin. It must be above zero for the follow-up CoinDialog to
     * appear.
     */
    public CoinDialog2 setCoin(int coin) {
        this.coin = coin;
        return this;
    }

    public CoinDialog2 setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * 加载广告位
     */
    private void getBannerAdPosData() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", adId);
        // The response is expected to be a map whose status is "1" and whose data holds the
        // position settings that TTAdNativeExpress needs. For any other status, nothing is loaded
        // and the container stays empty.
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map map = CommonUtils.getMap(result);
                String status = map.get("status").toString();
                if (status.equals("1")) {
                    Map onedata = CommonUtils.getMap(map.get("data").toString());

                    // View sizing and the ad load are posted to the main looper, whatever thread
                    // this callback arrives on.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = DisplayMetricsUtils.getScreenWidth(mContext);
                            int expectWidth = DisplayMetricsUtils.px2dip(mContext, width) - 64;
                            // Repeats the size calculation from initView, so the requested ad size
                            // matches the container height set there.
                            int expectHeight = expectWidth * 7 / 10;
                            new TTAdNativeExpress(mContext, onedata).loadNativeAd(mExpressContainer, expectWidth, expectHeight).setOnBannerListener(new TTAdNativeExpress.OnBannerListener() {
                                @Override
                                public void onSuccess() {
                                    // Runs for 4000 ms with a 1000 ms interval. The close icon
                                    // appears in onFinish.
                                    CountDownTimer countDownTimer = new CountDownTimer(4000,1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            timeTv.setVisibility(View.VISIBLE);
                                            // Integer division truncates, so 3999 ms left shows as
                                            // "3s".
                                            timeTv.setText(millisUntilFinished / 1000 + "s");
                                        }

                                        @Override
                                        public void onFinish() {
                                            timeTv.setVisibility(View.GONE);
                                            closeImg.setVisibility(View.VISIBLE);
                                        }
                                    };
                                    countDownTimer.start();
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
     * 显示激励视频广告
     */
    private void getRewardAdPosData() {
        // The loading dialog stays up until the reward ad calls onShow, or until a failure branch
        // below closes it.
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> params = new HashMap<>();
        // Uses adId2, which is separate from the native ad's adId.
        params.put("id", adId2);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map map = CommonUtils.getMap(result);
                String status = map.get("status").toString();
                if (status.equals("1")) {
                    Map onedata = CommonUtils.getMap(map.get("data").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ttAdReward = new TTAdReward(mContext, onedata);
                            // setForceLoad(true) is set before loading. The listener is attached
                            // before show() on the returned object.
                            ttAdReward.setForceLoad(true).loadRewardAd().setOnRewardListener(new TTAdReward.OnRewardListener() {
                                @Override
                                public void onShow() {
                                    LoadingDialog.getInstance(mContext).dismiss();
                                }

                                @Override
                                public void onReward() {
                                    addCoin();
                                }

                                @Override
                                public void onClose() {
                                    // By this point coin holds the server-returned value from
                                    // addCoin, not the amount originally set.
                                    if (granted && coin > 0) {
                                        // The new dialog is given double that coin value, while
                                        // its message shows the single value. Its ad ids come from
                                        // AdsUtils constants rather than this dialog's own ids.
                                        new CoinDialog(mContext).setAdId(AdsUtils.DIALOG_COIN_NATIVE)
                                                .setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                                                .setCoin(coin * 2)
                                                .setTitle("金币奖励")
                                                .setMessage(String.valueOf(coin))
                                                .show();
                                    }
                                    // This dialog is dismissed on every close, whether or not the
                                    // grant succeeded.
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
                            // Shows the server's msg field for a non-"1" status, keeping the toast
                            // visible for 2000 ms.
                            T.showMiddle(mContext, map.get("msg").toString(), 2000);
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
     * grantSent is called before the request and grantDone after it. grantDone gets null on
     * success and an error text on failure, so the reward ad learns the grant outcome either way.
     */
    private void addCoin() {
        ttAdReward.grantSent();
        Map<String, Object> params = new HashMap<>();
        params.put("coin", coin);
        // The user token comes from shared preferences, with an empty string as the default when
        // none is stored.
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/addcoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map map = CommonUtils.getMap(result);
                String status = map.get("status").toString();
                if (status.equals("1")) {
                    Map onedata = CommonUtils.getMap(map.get("data").toString());
                    // Replaces coin with the server's figure, which onClose then doubles for the
                    // follow-up dialog.
                    coin = Integer.parseInt(onedata.get("coin").toString());
                    granted = true;
                    ttAdReward.grantDone(null);
                } else {
                    ttAdReward.grantDone(map.get("msg").toString());
                }
            }

            @Override
            public void onError(String error) {
                ttAdReward.grantDone(error);
            }
        });
    }

    /**
     * 设置颜色渐变
     */
    public void setTextViewStyles(TextView textview){
        // Measuring with 0 for both specs means unspecified, so getMeasuredWidth gives the text's
        // natural width even before layout has run.
        textview.measure(0, 0); // 首次显示时尚未测量
        /**
         * Shader lg= new LinearGradient(x0, y0, x1, y1, color0, color1, tile)
         * x0   渐变起点的x坐标
         * y0   渐变起点的y坐标
         * x1   渐变终点的x坐标
         * y1   渐变终点的y坐标
         * color0    渐变的起始颜色
         * color1   渐变的终止颜色
         * tile    渐变模式
         * 如果x0=x1，且y0不等于y1就是实现竖向的渐变。
         * 如果y0=y1且x0不等于x1就是实现横向的渐变。
         */
        Shader lg = new LinearGradient(
                0,
                0,
                textview.getMeasuredWidth(),
                0,
                Color.parseColor("#7d482f"),
                Color.parseColor("#c77c38"),
                Shader.TileMode.CLAMP);
        // The gradient is horizontal, running from x 0 to the measured width. CLAMP extends the
        // end colours past that range if the view is drawn wider.
        textview.getPaint().setShader(lg);
        textview.invalidate();
    }

    /**
     * Setting this interface takes over the positive, negative and close actions. The implementer
     * becomes responsible for dismissing the dialog.
     */
    public interface OnClickBottomListener {
        public void onPositiveClick();
        public void onNegtiveClick();
    }
}
