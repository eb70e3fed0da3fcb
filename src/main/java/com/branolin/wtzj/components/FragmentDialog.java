/*
 * A non-cancelable two-button dialog whose title, message and button labels are set by chained
 * setters before show(). Below the text it reserves space for a native express ad. Each show()
 * applies the texts, falling back to "知道了" and "取消" for the buttons, widens the window to full
 * width, requests the SUIPIAN_FRAGMENT_NATIVE ad slot, loads the ad into the container, and gives
 * the title a gradient. Button clicks go to an optional OnClickBottomListener. The positive button
 * leaves dismissing to the listener, while the negative button always dismisses.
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

import java.util.HashMap;
import java.util.Map;

public class FragmentDialog extends Dialog {
    private static final String TAG = "FragmentDialog";
    /**
     * UI work resulting from the ad-position HTTP callback is posted through this main-looper
     * handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private Activity mActivity;
    private TextView titleTv,messageTv,negtiveBn,positiveBn;
    public OnClickBottomListener onClickBottomListener;
    private String title;
    private String message;
    private String negtive;
    private String positive;
    private String adId;
    private ImageView closeImg;
    private FrameLayout mExpressContainer;

    public FragmentDialog(Context context){
        super(context, R.style.CustomDialog);
        this.mContext = context;
        // The cast throws ClassCastException unless the context is an Activity.
        this.mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_dialog_fragment);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        initEvent();
    }

    private void initView(){
        this.titleTv = findViewById(R.id.titleTv);
        this.messageTv = findViewById(R.id.messageTv);
        this.negtiveBn = findViewById(R.id.negtiveBn);
        this.positiveBn = findViewById(R.id.positiveBn);
        this.mExpressContainer = findViewById(R.id.express_container);

        // The container height is 7/10 of (screen width in dp minus 64). For example 360dp gives
        // (360-64)*7/10 = 207dp.
        int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
        int width = DisplayMetricsUtils.px2dip(mContext, screenWidth);
        int adMargin = 64;
        int adHeight = ((width - adMargin) * 7 / 10);

        // The cast requires the container's parent in view_dialog_fragment to be a
        // ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.mExpressContainer.getLayoutParams();
        layoutParams.height = DisplayMetricsUtils.dip2px(mContext,
                adHeight);
        this.mExpressContainer.setLayoutParams(layoutParams);
    }

    private void initEvent(){
        this.positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the positive button does not dismiss the dialog itself.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }else{
                    dismiss();
                }
            }
        });

        this.negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button runs the listener first and then always dismisses.
                if(onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }

                dismiss();
            }
        });
    }

    private void refreshView(){
        // A null or empty title or message leaves the layout's own text unchanged, rather than
        // blanking it.
        if(!TextUtils.isEmpty(this.title)){
            this.titleTv.setText(this.title);
        }
        if(!TextUtils.isEmpty(this.message)){
            this.messageTv.setText(this.message);
        }
        // Button labels fall back to "知道了" and "取消" when none were set, overwriting whatever the
        // layout holds.
        if(!TextUtils.isEmpty(this.positive)){
            this.positiveBn.setText(this.positive);
        }else{
            this.positiveBn.setText("知道了");
        }
        if(!TextUtils.isEmpty(this.negtive)){
            this.negtiveBn.setText(this.negtive);
        }else{
            this.negtiveBn.setText("取消");
        }

        // 重设dialog大小
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width  = android.view.ViewGroup .LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // Every show() issues a new ad request into the same container.
        getBannerAdPosData();

        // The gradient width is taken from the title's measured width as it stands at this call.
        setTextViewStyles(titleTv);
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    public String getTitle() {
        return title;
    }

    /**
     * The text setters only store values; they take effect at the next show(), through
     * refreshView.
     */
    public FragmentDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public FragmentDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public FragmentDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negtive;
    }

    public FragmentDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public FragmentDialog setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public FragmentDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    // 获取广告位数据
    private void getBannerAdPosData(){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id",AdsUtils.SUIPIAN_FRAGMENT_NATIVE);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseInfo) {
                Map<String,Object> result = CommonUtils.getMap(responseInfo);
                // Only status "1" loads an ad; other statuses and network errors leave the
                // reserved space empty.
                String status = result.get("status").toString();

                // 请求成功
                if(status.equals("1")) {
                    Map<String,Object> data = CommonUtils.getMap(result.get("data").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The size is recomputed with the same formula as initView, so the
                            // requested ad matches the reserved height.
                            int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
                            int width = DisplayMetricsUtils.px2dip(mContext, screenWidth);
                            int adMargin = 64;
                            int adHeight = ((width - adMargin) * 7 / 10);
                            //加载广告
                            new TTAdNativeExpress(mContext, data)
                                    .loadNativeAd(mExpressContainer, width - adMargin, adHeight)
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
            public void onError(String msg) {
            }
        });
    }

    /**
     * The owner implements this to handle the two buttons; the click handlers decide which one
     * also dismisses.
     */
    public interface OnClickBottomListener{
        void onPositiveClick();
        void onNegtiveClick();
    }

    //UI渐变色
    public void setTextViewStyles(TextView textView){
        // The title is shaded left to right from #7d482f to #c77c38, and CLAMP holds the end color
        // beyond the measured width.
        LinearGradient linearGradient = new LinearGradient(0, 0, textView.getMeasuredWidth(), 0,
                Color.parseColor("#7d482f"), Color.parseColor("#c77c38"), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }
}
