/*
 * Shows a chest dialog whose button runs a rewarded ad and grants a fragment for it. A click
 * fetches the configuration for AdsUtils.SUIPIAN_WAKUANG_REWARD from abill/getpos, then builds and
 * shows a TTAdReward on the main thread. When the ad shows, the loading dialog closes and the
 * optional OnClickBottomListener fires. onReward calls getSuipian, which posts suipian/addsuipian
 * with suipianId and stores the granted fragment in dataInfo. onClose reads dataInfo to open a
 * SuipianDialog, and this dialog itself stays open after the ad.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.branolin.wtzj.R;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.EventBusUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.NetDataUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class SuipianBaoxiangDialog extends Dialog {
    private static final String TAG = "SuipianBaoxiangDialog";

    private Context mContext;
    private Activity mActivity;

    private LinearLayout positiveBn;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TTAdReward ttAdReward;
    /**
     * Sent as id to suipian/addsuipian. Set it through setSuipianId before the ad can grant its
     * reward.
     */
    private String suipianId;

    /**
     * Response data of the last successful grant. onClose decides from its key entry whether a
     * fragment was received.
     */
    private Map<String, Object> dataInfo = new HashMap<>();

    public SuipianBaoxiangDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        // The context must be an Activity. Any other Context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_dialog_suipian_baoxiang);
        // Outside touches are ignored, but setCancelable keeps its default, so back still cancels
        // the dialog.
        this.setCanceledOnTouchOutside(false);

        initView();
        initEvent();
    }

    private void initView() {
        positiveBn = findViewById(R.id.positiveBn);
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRewardAdPosData();
            }
        });
    }

    private void refreshView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public void show() {
        super.show();
        refreshView();
    }

    /**
     * Invoked from the ad's onShow rather than from the button press itself. When it is null, no
     * callback is made.
     */
    public OnClickBottomListener onClickBottomListener;

    public SuipianBaoxiangDialog setOnClickBottomListener
            (OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();
    }

    public SuipianBaoxiangDialog setSuipianId
            (String id) {
        this.suipianId = id;
        return this;
    }



    /**
     * Shows the loading dialog, then requests the ad position's configuration. When status is "1",
     * a fresh TTAdReward is built on the main thread. Any other status, or a request error,
     * dismisses the loading dialog and shows the msg or error for two seconds.
     */
    private void getRewardAdPosData(){
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> map = new HashMap<>();
        map.put("id", AdsUtils.SUIPIAN_WAKUANG_REWARD);
        HttpAdUtils.post("abill/getpos", map, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseString) {
                Map<String, Object> jsonMap = CommonUtils.getMap(responseString);
                if(jsonMap.get("status").toString().equals("1")){
                    final Map<String, Object> data = CommonUtils.getMap(jsonMap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataInfo = new HashMap<>(); // 新广告不沿用上次的碎片
                            ttAdReward = new TTAdReward(mContext,data);
                            ttAdReward.setForceLoad(true).loadRewardAd().setOnRewardListener(new TTAdReward.OnRewardListener() {
                                @Override
                                public void onShow() {
                                    LoadingDialog.getInstance(mContext).dismiss();
                                    if (onClickBottomListener != null) {
                                        onClickBottomListener.onPositiveClick();
                                    }
                                }

                                @Override
                                public void onReward() {
                                    getSuipian();
                                }

                                @Override
                                public void onClose() {
                                    // only when a fragment was actually granted
                                    if (dataInfo.get("key") != null) {
                                        // key is parsed as the fragment index and title becomes
                                        // the item name. dataInfo is emptied when an ad starts and
                                        // replaced only by a successful grant for it.
                                        new SuipianDialog(mContext, (Activity) mContext)
                                            .setSpIndex(Integer.parseInt(String.valueOf(dataInfo.get("key"))))
                                            .setMessage(String.valueOf(dataInfo.get("title")))
                                            .show();
                                    }
                                }
                            }).show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, jsonMap.get("msg").toString(), 2000);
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
     * Called from onReward. It calls grantSent before the request and exactly one grantDone per
     * outcome: null on success, otherwise the server msg or the error text.
     */
    private void getSuipian(){
        ttAdReward.grantSent();
        Map<String, Object> map = new HashMap<>();

        L.e("suipianId"+ suipianId);
        map.put("id", suipianId);
        map.put("userToken", SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("suipian/addsuipian", map, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseString) {
                Map<String, Object> jsonMap = CommonUtils.getMap(responseString);
                if(jsonMap.get("status").toString().equals("1")){
                    // dataInfo is assigned before grantDone(null), so it is already filled when
                    // TTAdReward is told the grant succeeded.
                    dataInfo = CommonUtils.getMap(jsonMap.get("data").toString());
                    // Records the fragment task through NetDataUtils, then posts "hyd" and
                    // "suipian" events for any EventBus subscribers of those keys.
                    NetDataUtils.setHyd(mContext,"suipian","1");
                    EventBusUtils.post(new EventBusResult("hyd", ""));
                    EventBusUtils.post(new EventBusResult("suipian", ""));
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
}
