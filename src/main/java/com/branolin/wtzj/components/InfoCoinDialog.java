/*
 * A non-cancelable Android dialog that plays a sound when it is created, then on each show() fills
 * in its title, message and two button labels. It widens to the screen width and loads a native
 * ad, fetched by position from the ad server, into a container sized to 10:7. It has no countdown
 * or reward flow; the buttons and the close icon only notify an optional listener and may dismiss
 * the dialog. The setters return this for chaining and only store values, which take effect at the
 * next show().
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.branolin.wtzj.R;
import com.branolin.wtzj.ttad.TTAdNativeExpress;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.SoundUtils;

import java.util.HashMap;
import java.util.Map;

public class InfoCoinDialog extends Dialog {

    private static final String TAG = "CoinDialog";

    private TextView titleTv; //标题
    private TextView messageTv; //内容
    private TextView negtiveBn; //取消按钮
    private TextView positiveBn; //确定按钮
    private ImageView closeImg;
    private FrameLayout mExpressContainer;

    private String message;
    private String title;
    /**
     * Labels for the two buttons; when left null or empty, refreshView uses the defaults "知道了" and
     * "取消".
     */
    private String positive;
    private String negtive;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private Activity mActivity;

    public InfoCoinDialog(Context mContext) {
        super(mContext, R.style.CustomDialog);
        this.mContext = mContext;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity) mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_info_coin);
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored, so only the buttons, the close icon or a
        // listener can end the dialog.
        setCancelable(false);
        initView();
        initEvent();
    }

    private void initView() {
        titleTv = findViewById(R.id.titleTv);
        messageTv = findViewById(R.id.messageTv);
        closeImg = findViewById(R.id.closeImg);
        negtiveBn = findViewById(R.id.negtiveBn);
        positiveBn = findViewById(R.id.positiveBn);
        mExpressContainer = findViewById(R.id.express_container);

        // 根据屏幕宽度动态设置广告视图大小
        int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
        int screenWidthDP = DisplayMetricsUtils.px2dip(mContext, screenWidth);
        int adWidth = screenWidthDP - 64;
        // Example: a 400dp-wide screen gives adWidth 336 and adHeight 235 after integer division.
        int adHeight = adWidth * 7 / 10; // 宽高比为 10:7
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mExpressContainer.getLayoutParams();
        lp.height = DisplayMetricsUtils.dip2px(mContext, adHeight);
        mExpressContainer.setLayoutParams(lp);

        // initView runs from onCreate, so the sound plays once per instance, on its first show.
        SoundUtils.playSoundByMedia(R.raw.a1);
    }

    private void initEvent() {
        //确定按钮监听器
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the dialog is not dismissed here, so the listener must
                // dismiss it itself; without a listener, the tap simply closes the dialog.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                } else {
                    dismiss();
                }
            }
        });
        //取消按钮监听
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    // Unlike the positive button, this always dismisses after notifying the
                    // listener.
                    onClickBottomListener.onNegtiveClick();
                }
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
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

        // Unlike title and message, both labels are always written, falling back to a default
        // text.
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        } else {
            positiveBn.setText("知道了");
        }

        if (!TextUtils.isEmpty(negtive)) {
            negtiveBn.setText(negtive);
        } else {
            negtiveBn.setText("取消");
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Applied after super.show() on each show, so the window fills the screen width.
        window.setAttributes(lp);

        // Every show() requests the ad position again.
        getBannerAdPosData();

        // Styled after the title text is set, so the gradient width matches the displayed title.
        setTextViewStyles(titleTv); //标题渐变色
    }

    @Override
    public void show() {
        // The first call runs onCreate inside super.show(), so the views exist before refreshView
        // runs.
        super.show();
        refreshView();
    }

    public interface OnClickBottomListener {
        void onPositiveClick();
        void onNegtiveClick();
    }

    public OnClickBottomListener onClickBottomListener;

    public String getTitle() {
        return title;
    }

    public InfoCoinDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public InfoCoinDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public InfoCoinDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negtive;
    }

    public InfoCoinDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public InfoCoinDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    private void getBannerAdPosData() {
        Map params = new HashMap<String, Object>();
        params.put("id", AdsUtils.DIALOG_INFO_COIN_NATIVE);

        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Map<String, Object> resp = CommonUtils.getMap(response);
                // Any status other than "1", and any error, leaves the ad container empty and
                // gives no message.
                if (resp.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(resp.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 根据屏幕宽度动态设置广告视图大小
                            int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
                            int screenWidthDP = DisplayMetricsUtils.px2dip(mContext, screenWidth);
                            int adWidth = screenWidthDP - 64;
                            int adHeight = adWidth * 7 / 10; // 宽高比为 10:7

                            // The ad is loaded on the main thread, with the same dp size as the
                            // container computed in initView.
                            new TTAdNativeExpress(mContext, data)
                                    .loadNativeAd(mExpressContainer, adWidth, adHeight)
                                    .setOnBannerListener(new TTAdNativeExpress.OnBannerListener() {
                                        @Override
                                        public void onSuccess() {
                                            // 空具体实现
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

    public void setTextViewStyles(TextView textView) {
        // measure(0, 0) uses UNSPECIFIED mode, so getMeasuredWidth returns the text's natural
        // width for the gradient end, with CLAMP holding the last color beyond it.
        textView.measure(0, 0); // 首次显示时尚未测量
        LinearGradient linearGradientR = new LinearGradient(0f, 0f, textView.getMeasuredWidth(), 0f, Color.parseColor("#7d482f"), Color.parseColor("#c77c38"), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradientR);
        textView.invalidate();
    }
}
