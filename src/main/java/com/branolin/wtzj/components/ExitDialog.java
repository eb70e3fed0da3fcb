/*
 * A non-cancelable exit prompt with a title, a message, two buttons, a close icon and a native
 * express ad container. The container's height is fixed in initView from the screen width. Each
 * show() widens the window, requests the EXIT_NATIVE ad slot, loads the returned ad into that
 * container, and paints the title with a brown gradient. Button clicks go to an optional
 * OnClickBottomListener. The positive button leaves dismissing to the listener, while the negative
 * button always dismisses.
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
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.HttpAdUtils;

import java.util.HashMap;
import java.util.Map;

public class ExitDialog extends Dialog {
    private static final String TAG = "ExitDialog";
    /**
     * Ad loading is posted through this main-looper handler because the ad-position callback may
     * run off the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Activity mActivity;
    private TextView titleTv,messageTv,negtiveBn;
    private ImageView closeImg;
    private LinearLayout positiveBn;
    /**
     * The listener is optional; when it is null, positive and negative clicks simply dismiss.
     */
    public OnClickBottomListener onClickBottomListener;
    private String adId;
    private FrameLayout mExpressContainer;

    public ExitDialog(Context context){
        super(context, R.style.CustomDialog);
        this.mContext = context;
        // The cast throws ClassCastException unless the context is an Activity.
        this.mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_dialog_exit);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        initEvent();
    }

    private void initView(){
        this.titleTv = findViewById(R.id.titleTv);
        this.messageTv = findViewById(R.id.messageTv);
        this.closeImg = findViewById(R.id.closeImg);
        this.negtiveBn = findViewById(R.id.negtiveBn);
        this.positiveBn = findViewById(R.id.positiveBn);
        this.mExpressContainer = findViewById(R.id.express_container);

        // The ad box is 64dp narrower than the screen, with a 10:7 aspect ratio. For example, if
        // px2dip gives 360, the ad is 296dp wide and 296*7/10 = 207dp tall (integer division).
        int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
        int width = DisplayMetricsUtils.px2dip(mContext, screenWidth);
        int adMargin = 64;
        int adHeight = ((width - adMargin) * 7 / 10);

        // The cast requires the container's parent in view_dialog_exit to be a ConstraintLayout,
        // otherwise it throws ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.mExpressContainer.getLayoutParams();
        // The height is converted back to pixels so the reserved space matches the height later
        // passed to loadNativeAd.
        layoutParams.height = DisplayMetricsUtils.dip2px(mContext,
                adHeight);
        this.mExpressContainer.setLayoutParams(layoutParams);
    }

    private void initEvent(){
        this.positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the positive button does not dismiss the dialog itself; the
                // listener must do so if it wants the dialog closed.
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
                if(onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }

                // The negative button dismisses whether or not a listener exists, and always after
                // the listener has run.
                dismiss();
            }
        });

        this.closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void refreshView(){
        // 重设dialog大小
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width  = android.view.ViewGroup .LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        // Each show() issues a new ad request, so showing the same dialog again loads another ad
        // into the same container.
        this.getBannerAdPosData();

        // The gradient is sized from the title's measured width as it stands at this moment.
        setTextViewStyles(titleTv);
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    public String getAdId() {
        return adId;
    }

    public ExitDialog setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public ExitDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    // 获取广告位数据
    private void getBannerAdPosData(){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id",AdsUtils.EXIT_NATIVE);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseInfo) {
                Map<String,Object> result = CommonUtils.getMap(responseInfo);
                // Only status "1" leads to an ad load; any other status, and any network error,
                // leaves the container empty with no message.
                String status = result.get("status").toString();

                // 请求成功
                if(status.equals("1")) {
                    Map<String,Object> data = CommonUtils.getMap(result.get("data").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The same width and height math as initView is repeated here, so the
                            // ad is requested at exactly the size reserved for it.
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
     * The owner implements this to react to the two bottom buttons; see the click handlers for
     * which one dismisses.
     */
    public interface OnClickBottomListener{
        void onPositiveClick();
        void onNegtiveClick();
    }

    //UI渐变色
    public void setTextViewStyles(TextView textView){
        // The gradient runs horizontally from x=0 to the measured width, going from #7d482f to
        // #c77c38, and CLAMP keeps the end color past that width.
        LinearGradient linearGradient = new LinearGradient(0, 0, textView.getMeasuredWidth(), 0,
                Color.parseColor("#7d482f"), Color.parseColor("#c77c38"), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }
}
