/*
 * Shows a seven-day sign-in calendar and lets the user sign in by watching a rewarded ad. Each
 * show() widens the window and calls getCount, whose user/signcount response fills the seven coin
 * labels, highlights the days already signed, and arms the button only when is_sign is not "1". A
 * click fetches ad slot data from abill/getpos, then builds, loads and shows a TTAdReward. Its
 * onReward runs addCoin, which posts user/signin and stores the granted amount in coin. Its
 * onClose reads coin to decide whether to show a CoinDialog before dismissing. Network responses
 * reach the views only through runnables posted to mHandler.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolin.wtzj.R;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SigninDialogBak extends Dialog {
    private static final String TAG = "SigninDialog";

    private Context mContext;
    private Activity mActivity;

    private ImageView iconClose;
    private TextView positiveBn,txt1,txt2,txt3,txt4,txt5,txt6,txt7;
    private LinearLayout item1,item2,item3,item4,item5,item6,item7;

    /**
     * Main-looper handler that the HTTP callbacks use to run view changes, the loading dialog and
     * the ad on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created anew for each ad load in getRewardAdPosData. addCoin reports the signin request's
     * progress to this same instance, which is set before its onReward can fire.
     */
    private TTAdReward ttAdReward;
    /**
     * Disk cache used by addCoin to update the HydSignStatus and ChuangSteps entries after a
     * successful sign-in.
     */
    private ACache aCache;
    /**
     * Stays 0 until a user/signin response sets it. An ad closed before that response has its
     * onClose run again when the response arrives; onClose shows CoinDialog only if coin was set.
     */
    private int coin=0;
    public SigninDialogBak(Context context, final Activity activity) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mActivity = activity;

        aCache = ACache.get(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_dialog_signin);
        // Neither an outside touch nor back cancels the dialog. It closes only through the close
        // icon or the ad's onClose.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        initView();
        initEvent();
    }

    private void initView() {
        iconClose = findViewById(R.id.icon_close);
        positiveBn = findViewById(R.id.positiveBn);
        item1 = findViewById(R.id.sign_item1);
        item2 = findViewById(R.id.sign_item2);
        item3 = findViewById(R.id.sign_item3);
        item4 = findViewById(R.id.sign_item4);
        item5 = findViewById(R.id.sign_item5);
        item6 = findViewById(R.id.sign_item6);
        item7 = findViewById(R.id.sign_item7);
        txt1 = findViewById(R.id.sign_txt1);
        txt2 = findViewById(R.id.sign_txt2);
        txt3 = findViewById(R.id.sign_txt3);
        txt4 = findViewById(R.id.sign_txt4);
        txt5 = findViewById(R.id.sign_txt5);
        txt6 = findViewById(R.id.sign_txt6);
        txt7 = findViewById(R.id.sign_txt7);
    }

    private void initEvent() {
        // The button stays inert until getCount's response arrives. It gets a listener only when
        // the server reports today as not yet signed.
        positiveBn.setOnClickListener(null);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Called after super.show(), so onCreate has already bound the views that getCount's response
     * writes to. It runs on every show, so each display queries the sign count again.
     */
    private void refreshView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getCount();
    }

    public void show() {
        super.show();
        refreshView();
    }

    /**
     * Fetches the configuration for ad position "38" and, when status is "1", builds a TTAdReward
     * from the returned data, force-loads it and shows it. A request error or any other status
     * dismisses the loading dialog and shows the error text or the server msg for two seconds.
     */
    private void getRewardAdPosData(){
        // The ad's onShow dismisses this loading dialog, or a failed request does.
        LoadingDialog.getInstance(mContext).show();
        String posId = "38";
        Map<String, Object> map = new HashMap<>();
        map.put("id", posId);
        HttpAdUtils.post("abill/getpos", map, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseString) {
                Map<String, Object> jsonMap = CommonUtils.getMap(responseString);
                if(jsonMap.get("status").toString().equals("1")){
                    final Map<String, Object> data = CommonUtils.getMap(jsonMap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String codeId = data.get("pos_id").toString();
                            ttAdReward = new TTAdReward(mContext,data);
                            ttAdReward.setForceLoad(true).loadRewardAd().setOnRewardListener(new TTAdReward.OnRewardListener() {
                                @Override
                                public void onShow() {
                                    LoadingDialog.getInstance(mContext).dismiss();
                                }

                                @Override
                                public void onReward() {
                                    // The sign-in request is made from the ad's reward callback,
                                    // not from the button click.
                                    addCoin();
                                }

                                @Override
                                public void onClose() {
                                    // The dialog offers double the granted amount. For example,
                                    // coin 50 passes 100 to setCoin and shows "50" as the message.
                                    if (coin > 0) {
                                        new CoinDialog(mContext)
                                                .setAdId("39")
                                                .setAdId2("40")
                                                .setCoin(coin * 2)
                                                .setTitle("签到成功")
                                                .setMessage(String.valueOf(coin))
                                                .show();
                                    }
                                    // The sign-in dialog closes together with the ad, whether or
                                    // not a reward was granted.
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
     * Loads the sign-in state for the stored userToken and redraws the calendar on the main
     * thread. A status other than "1" or a request error leaves the views as they were.
     */
    private void getCount(){
        Map<String, Object> map = new HashMap<>();
        map.put("userToken", SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("user/signcount", map, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseString) {
                Map<String, Object> jsonMap = CommonUtils.getMap(responseString);
                if(jsonMap.get("status").toString().equals("1")){
                    final Map<String, Object> data = CommonUtils.getMap(jsonMap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Labels are filled in order from coinlist. If the list has fewer than
                            // seven entries, the exception stops at the first missing index, so
                            // later labels keep their layout text. The code after the catch still
                            // runs.
                            try {
                                JSONArray coinList = new JSONArray(data.get("coinlist").toString());
                                txt1.setText("+"+coinList.get(0).toString());
                                txt2.setText("+"+coinList.get(1).toString());
                                txt3.setText("+"+coinList.get(2).toString());
                                txt4.setText("+"+coinList.get(3).toString());
                                txt5.setText("+"+coinList.get(4).toString());
                                txt6.setText("+"+coinList.get(5).toString());
                                txt7.setText("+"+coinList.get(6).toString());
                            }catch(Exception e){

                            }
                            // Only the exact string "1" counts as already signed. Any other value
                            // lets the button start the ad flow.
                            if(data.get("is_sign").toString().equals("1")){
                                positiveBn.setText("今日已签到");
                                positiveBn.setOnClickListener(null);
                            }else{
                                positiveBn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getRewardAdPosData();
                                    }
                                });
                            }

                            // count is how many leading days are drawn as done. For example, count
                            // 3 highlights items 1 to 3, 0 highlights none, and 7 or more
                            // highlights all seven. Highlights are only ever added here, never
                            // reset. A non-numeric count throws NumberFormatException inside this
                            // runnable.
                            int count = Integer.parseInt(data.get("count").toString());
                            if(count>0){
                                item1.setBackgroundResource(R.drawable.sign_day2);
                                txt1.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            }
                            if(count>1){
                                item2.setBackgroundResource(R.drawable.sign_day2);
                                txt2.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            }
                            if(count>2){
                                item3.setBackgroundResource(R.drawable.sign_day2);
                                txt3.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            }
                            if(count>3){
                                item4.setBackgroundResource(R.drawable.sign_day2);
                                txt4.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            }
                            if(count>4){
                                item5.setBackgroundResource(R.drawable.sign_day2);
                                txt5.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            }
                            if(count>5){
                                item6.setBackgroundResource(R.drawable.sign_day2);
                                txt6.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            }
                            if(count>6){
                                item7.setBackgroundResource(R.drawable.sign_day2);
                                txt7.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                            }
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
     * Runs from the ad's onReward. It calls grantSent before the request and exactly one grantDone
     * per outcome: null on success, the server msg when status is not "1", or the error text on
     * failure.
     */
    private void addCoin(){
        ttAdReward.grantSent();
        Map<String, Object> map = new HashMap<>();
        map.put("userToken", SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("user/signin", map, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String responseString) {
                L.d(responseString);
                Map<String, Object> jsonMap = CommonUtils.getMap(responseString);
                if(jsonMap.get("status").toString().equals("1")){
                    final Map<String, Object> data = CommonUtils.getMap(jsonMap.get("data").toString());
                    // coin is stored before grantDone(null), so it is already set when the ad's
                    // close handling reads it.
                    coin = Integer.parseInt(data.get("coin").toString());
                    // HydSignStatus moves from 1 to 2 on a successful sign-in. A missing entry or
                    // any other value is left untouched.
                    Object HydSignStatus = aCache.getAsObject("HydSignStatus");
                    if(HydSignStatus != null){
                        if(Integer.parseInt(HydSignStatus.toString())==1){
                            aCache.put("HydSignStatus",2);
                        }
                    }
                    // ChuangSteps is initialised to 1 only when absent and is never overwritten
                    // here.
                    Object ChuangSteps = aCache.getAsObject("ChuangSteps");
                    if(ChuangSteps == null){
                        aCache.put("ChuangSteps",1);
                    }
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
