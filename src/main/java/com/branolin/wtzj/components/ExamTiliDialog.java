/*
 * A non-cancelable dialog shows the user's current tili as "n/5" and offers two ways to add more:
 * watching a reward ad or spending coins. Both buttons refuse to act while tili is 5 or more. The
 * ad path fetches an ad position, builds and shows a TTAdReward on the main thread, and calls
 * user/addtili when the reward fires. When the ad closes, it reports the granted amount and
 * refreshes ExamIndexActivity's user info. The coin path posts user/addtilibycoin and reports the
 * result the same way. The int tiliKey is filled in by either response and read afterwards on the
 * main thread.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolin.wtzj.ExamIndexActivity;
import com.branolin.wtzj.R;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class ExamTiliDialog extends Dialog {
    private static final String TAG = "ExamTiliDialog";
    /**
     * Bound to the main looper so that UI work triggered from HTTP callbacks (ads, toasts,
     * dialogs, dismiss) runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Activity mActivity;
    private ImageView closeImg;
    private TextView txtTili, negtiveBn, positiveBn;
    private String tili;
    private TTAdReward ttAdReward;
    /**
     * Amount granted as reported by the server's data.tili; it stays 0 until a request succeeds,
     * and both reporting paths test it for > 0.
     */
    private int tiliKey;

    public ExamTiliDialog(Context context){
        super(context, R.style.CustomDialog);
        this.mContext = context;
        // The cast throws ClassCastException unless the dialog is built from an Activity context.
        this.mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_dialog_exam_tili);
        // With both outside-touch and back-key cancel disabled, only the close icon or a finished
        // request can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        initEvent();
    }

    private void initView(){
        this.txtTili = findViewById(R.id.txtTili);
        this.closeImg = findViewById(R.id.closeImg);
        this.negtiveBn = findViewById(R.id.negtiveBn);
        this.positiveBn = findViewById(R.id.positiveBn);
    }

    private void initEvent(){
        this.positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tili must have been set to a numeric string before the click, or parseInt
                // throws. For example "5" or "7" shows the "already full" toast and returns
                // without any request, while "3" goes on to fetch the reward ad.
                if(Integer.parseInt(tili)>=5){
                    T.showMiddle(mContext,"您当前体力充足，无需兑换！",2000);
                    return;
                }
                getRewardAdPosData();
            }
        });

        this.negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same 5-or-more guard as the ad button, so neither exchange path is
                // reached when tili is full.
                if(Integer.parseInt(tili)>=5){
                    T.showMiddle(mContext,"您当前体力充足，无需兑换！",2000);
                    return;
                }
                getTiliByCoin();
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
        if(!TextUtils.isEmpty(this.tili)){
            // For example tili "3" displays "3/5"; a null or empty tili leaves the layout's
            // default text in place.
            this.txtTili.setText(this.tili+"/5");
        }

        // 重设dialog大小
        Window window = getWindow();
        // Widening to MATCH_PARENT is done here, after super.show(), so it is applied on every
        // show rather than relying on the style's default width.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width  = android.view.ViewGroup .LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate, which binds txtTili, so refreshView must come
        // after it or txtTili would still be null.
        super.show();
        refreshView();
    }

    public String getTili() {
        return tili;
    }

    /**
     * Returns this so it can be chained before show(); it must be called before show() and before
     * any button click.
     */
    public ExamTiliDialog setTili(String tili) {
        this.tili = tili;
        return this;
    }

    // 获取广告位数据
    private void getRewardAdPosData(){
        // The loading dialog stays up until the reward ad reports onShow or the request fails.
        LoadingDialog.getInstance(this.mContext).show();

        Map<String,Object> params = new HashMap<String, Object>();
        // The position id selects which reward ad slot the ad server returns.
        params.put("id",AdsUtils.EXAM_TILI_REWARD);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseInfo) {
                Map<String,Object> result = CommonUtils.getMap(responseInfo);
                // Only status "1" counts as success, and the slot config is then read from the
                // nested "data" JSON string.
                String status = result.get("status").toString();

                // 请求成功
                if(status.equals("1")) {
                    Map<String,Object> data = CommonUtils.getMap(result.get("data").toString());

                    // The TTAdReward is created and shown on the main thread because the HTTP
                    // callback may arrive on another thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 加载广告
                            ttAdReward = new TTAdReward(mContext, data);
                            // The reward listener is attached before show(), so onShow, onReward
                            // and onClose from this ad all reach this dialog.
                            ttAdReward.setForceLoad(true).loadRewardAd().setOnRewardListener(new TTAdReward.OnRewardListener() {
                                    @Override
                                    public void onShow(){
                                        // 关闭loading
                                        LoadingDialog.getInstance(mContext).dismiss();
                                    }

                                    @Override
                                    public void onReward() {
                                        // The grant request is sent as soon as the ad reports a
                                        // reward, which can be before the user closes the ad.
                                        addTili();
                                    }

                                    @Override
                                    public void onClose() {
                                        // tiliKey is set only when the user/addtili response
                                        // reports status "1"; a pending reply runs this again when
                                        // it arrives. If it is still 0, no success message appears
                                        // and the dialog just dismisses.
                                        if(tiliKey>0){
                                            new InfoDialog(mContext).setTitle("领取成功").setMessage("恭喜获得" + tiliKey + "体力").show();
                                            // Refreshes the user info on the exam index screen so
                                            // its tili display reflects the grant.
                                            ExamIndexActivity.getExamIndexActivity().getUserInfo();
                                        }
                                        dismiss();
                                    }
                                }).show();
                        }
                    });
                } else {
                    // A non-"1" status ends the flow here: the loading dialog is dismissed and the
                    // server's msg is shown, and this dialog stays open.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, result.get("msg").toString(), 2000);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // On a network failure the loading dialog is also dismissed, so the spinner never
                // stays up after an error.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, msg, 2000);
                    }
                });
            }
        });
    }

    // 领取体力
    private void addTili(){
        // grantSent is called before the request, and each outcome below calls grantDone exactly
        // once: null on success, or a message on a failed status or error.
        ttAdReward.grantSent();
        Map<String,Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(this.mContext, "userToken", ""));
        HttpUtils.post("user/addtili", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(final String responseInfo) {
                Map<String,Object> res = CommonUtils.getMap(responseInfo);

                if(res.get("status").toString().equals("1")){
                    Map<String,Object> data = CommonUtils.getMap(res.get("data").toString());
                    // For example data {"tili":"2"} sets tiliKey to 2. It is set here on the
                    // callback thread and read later by onClose.
                    tiliKey = Integer.parseInt(data.get("tili").toString());
                    ttAdReward.grantDone(null);
                }else{
                    // A failed status leaves tiliKey unchanged, so onClose shows no success
                    // dialog.
                    ttAdReward.grantDone(res.get("msg").toString());
                }
            }

            @Override
            public void onError(String msg) {
                ttAdReward.grantDone(msg);
            }
        });
    }

    /**
     * Unlike the ad path, no loading dialog is shown while this request runs.
     */
    private void getTiliByCoin(){
        Map<String,Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(this.mContext, "userToken", ""));
        HttpUtils.post("user/addtilibycoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(final String responseInfo) {
                Map<String,Object> res = CommonUtils.getMap(responseInfo);

                if(res.get("status").toString().equals("1")){
                    Map<String,Object> data = CommonUtils.getMap(res.get("data").toString());
                    // For example data {"tili":"1"} sets tiliKey to 1, and the posted block below
                    // then shows "恭喜获得1体力".
                    tiliKey = Integer.parseInt(data.get("tili").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A server that grants 0 skips the success dialog and the user-info
                            // refresh, but the dialog still closes.
                            if(tiliKey>0){
                                new InfoDialog(mContext).setTitle("领取成功").setMessage("恭喜获得" + tiliKey + "体力").show();
                                ExamIndexActivity.getExamIndexActivity().getUserInfo();
                            }
                            dismiss();
                        }
                    });

                }else{
                    // On a failed status the server's msg is toasted and the dialog stays open, so
                    // the user can try the ad path instead.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            T.showMiddle(mContext, res.get("msg").toString(), 2000);
                        }
                    });
                }
            }

            // Network errors are dropped here: no toast appears and the dialog stays open.
            @Override
            public void onError(String msg) {
            }
        });
    }
}
