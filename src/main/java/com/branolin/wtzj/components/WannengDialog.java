/*
 * Shows a non-cancelable dialog with a title, a message and two button labels supplied through
 * chained setters and applied in refreshView() each time show() runs. Each display also requests
 * an ad placement through HttpAdUtils and, on status "1", loads a native express ad into a
 * container that initView sizes with the same ratio. Without an OnClickBottomListener, the
 * positive button posts suipianId and type to the server and dismisses; a successful reply shows a
 * SuipianDialog and posts EventBus events. The negative button and the close image both notify
 * onNegtiveClick and then always dismiss.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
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
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ttad.TTAdNativeExpress;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.EventBusUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.NetDataUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class WannengDialog extends Dialog {
    private static final String TAG = "CoinDialog";
    /**
     * Held until show(); suipianId and type are read only by getSuipian, as request parameters.
     */
    private String title, message,positive,negtive,suipianId,type,adId;
    private Context mContext;
    private FrameLayout mExpressContainer;
    private TextView messageTv,positiveBn,negtiveBn,titleTv,inputNum;
    private ImageView closeImg;
    public OnClickBottomListener onClickBottomListener;

    private Activity mActivity;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WannengDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        // The context must be an Activity, since this cast throws otherwise; getSuipian casts the
        // same context again to build SuipianDialog.
        this.mActivity = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_wanneng);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);
        //返回键不能取消
        setCancelable(false);
        //初始化界面控件
        initView();
        //初始化界面控件的事件
        initEvent();

    }

    //初始化界面控件
    private void initView() {
        titleTv = findViewById(R.id.titleTv);
        messageTv = findViewById(R.id.messageTv);
        closeImg = findViewById(R.id.closeImg);
        negtiveBn = findViewById(R.id.negtiveBn);
        positiveBn = findViewById(R.id.positiveBn);
        inputNum = findViewById(R.id.inputNum);
        mExpressContainer = findViewById(R.id.express_container);

        // The ad container keeps a 10:7 width-to-height ratio for a width of the screen width
        // minus 64dp: on a 360dp-wide screen, (360-64)*7/10 = 207dp, with integer division
        // dropping the fraction, converted back to pixels before it is applied.
        int width = DisplayMetricsUtils.getScreenWidth(mContext);
        int screenWidthDp = DisplayMetricsUtils.px2dip(mContext,width);
        int height = (screenWidthDp-64) * 7 / 10;
        ConstraintLayout.LayoutParams ad_params = (ConstraintLayout.LayoutParams) mExpressContainer.getLayoutParams();
        ad_params.height = DisplayMetricsUtils.dip2px(mContext,height);
        mExpressContainer.setLayoutParams(ad_params);
    }

    //初始化界面的确定和取消监听器
    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        positiveBn.setOnClickListener(new View.OnClickListener() {
            // With no listener, this button claims the universal fragment and closes the dialog.
            // With a listener, the listener is responsible for dismissing it.
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }else{
                    getSuipian();
                    dismiss();
                }
            }
        });
        // Unlike the positive button, this one dismisses even when a listener is set, after
        // notifying it.
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
                dismiss();
            }
        });
        // Closing behaves exactly like the negative button.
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

    //刷新界面控件
    private void refreshView() {

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        // Unlike the title and message, an empty button label is replaced by a fixed default
        // instead of keeping the layout text.
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        }else{
            positiveBn.setText("知道了");
        }
        if (!TextUtils.isEmpty(negtive)) {
            negtiveBn.setText(negtive);
        }else{
            negtiveBn.setText("取消");
        }

        // The dialog spans the full screen width.
        Window dialogWindow = getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //宽度铺满（MATCH_PARENT）
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // Because this runs on every show(), each display requests a new placement and loads
        // another ad into the container.
        getBannerAdPosData();
        // Runs after the title text is set, so the gradient is measured against the current title
        // width.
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

    public WannengDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public WannengDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public WannengDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negtive;
    }

    public WannengDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public WannengDialog setSuipianId(String id) {
        this.suipianId = id;
        return this;
    }

    public WannengDialog setTypeBy(String type) {
        this.type = type;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public WannengDialog setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    //设置将点击监听传递给设置者
    public WannengDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    //点击监听器的接口
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Sends the stored id and type with the saved userToken, which defaults to an empty string
     * when none is stored. Only a status of "1" is handled; data.key then becomes the
     * SuipianDialog index and data.title its message.
     */
    private void getSuipian() {
        Map<String, Object> params= new HashMap<>();
        params.put("id", suipianId);
        params.put("type", type);
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/addsuipianbywn", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> dataMap = CommonUtils.getMap(data);
                String status = dataMap.get("status").toString();

                if (status.equals("1")) {
                    //成功
                    Map<String, Object> suipianData = CommonUtils.getMap(dataMap.get("data").toString());
                    // Posting to the main-looper handler, even with zero delay, creates the new
                    // dialog on the UI thread whatever thread delivers this callback, and runs it
                    // after the current message finishes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new SuipianDialog(mContext, (Activity) mContext).setSpIndex( Integer.parseInt( suipianData.get("key").toString())).setMessage(suipianData.get("title").toString()).show();//常规碎片
                            // After the dialog is shown, the hyd value for suipian is set through
                            // NetDataUtils, and two EventBus events named hyd and suipian notify
                            // subscribers.
                            NetDataUtils.setHyd(mContext,"suipian","1");
                            EventBusUtils.post(new EventBusResult("hyd",""));
                            EventBusUtils.post(new EventBusResult("suipian",""));
                        }
                    }, 0);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void getBannerAdPosData() {
        //获取广告位id

        Map<String, Object> params= new HashMap<>();
        // The placement id comes from AdsUtils.DIALOG_INFO_NATIVE; the reply's data map is passed
        // whole to TTAdNativeExpress.
        params.put("id", AdsUtils.DIALOG_INFO_NATIVE);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> dataMap = CommonUtils.getMap(data);
                String status = dataMap.get("status").toString();
                if (status.equals("1")) {
                    //成功
                    Map<String, Object> ad_data = CommonUtils.getMap(dataMap.get("data").toString());
                    // Ad loading touches views, so it is posted to the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            int width = DisplayMetricsUtils.getScreenWidth(mContext);
                            int screenWidthDp = DisplayMetricsUtils.px2dip(mContext,width);
                            // Same size formula as initView, so the requested ad matches the
                            // container: a width of screenWidthDp-64 and 70% of that as the
                            // height, both in dp.
                            int height = (screenWidthDp-64) * 7 / 10;
                            new TTAdNativeExpress(mContext,ad_data).loadNativeAd(mExpressContainer,screenWidthDp-64,height)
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
    public void setTextViewStyles( TextView textView){
        // measure(0, 0) uses an UNSPECIFIED spec, which gives the text's natural width even before
        // layout has run.
        textView.measure(0, 0); // 首次显示时尚未测量

        int mWidth = textView.getMeasuredWidth();
        Paint mPaint = textView.getPaint();
        //TileMode CLAMP（重复最后一个颜色至最后）MIRROR（重复着色的图像水平或垂直方向已镜像方式填充）REPEAT（在水平或垂直方向重复）
        LinearGradient mLinearGradient = new LinearGradient(0, 0,mWidth, 0,Color.parseColor("#7d482f"), Color.parseColor("#c77c38"), Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
        textView.invalidate();
    }

}
