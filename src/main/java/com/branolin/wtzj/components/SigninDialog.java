/*
 * A daily sign-in dialog that the user can only close with its close icon, or that closes when its
 * rewarded ad finishes. Each show() widens the window and calls getCount. getCount reads the
 * streak and sign-in state from user/signcount, then either disables the button or wires it to
 * getRewardAdPosData. That method fetches an ad position from abill/getpos and plays a TTAdReward
 * built from it. When the ad grants its reward, addCoin posts to user/signin, stores the reply in
 * signResult and updates local progress through NetDataUtils and EventBus. When the ad closes, a
 * success message appears if granted is set, and then the dialog is dismissed.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolin.wtzj.R;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.EventBusUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.NetDataUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class SigninDialog extends Dialog {

    private static final String TAG = "SigninDialog";
    private Context mContext;
    private Activity mActivity;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ACache aCache;

    private ImageView iconClose;
    private ImageView positiveBn;
    private TextView txtSignCount;

    /**
     * The context is cast to Activity, so it must be an Activity; any other Context throws
     * ClassCastException.
     */
    public SigninDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        this.mActivity = (Activity) context;
        this.aCache = ACache.get(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_signin);
        // Turning off both outside taps and the back key leaves the close icon and the ad's close
        // handler as the only ways the dialog is dismissed.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initEvent();
    }

    /**
     * 实例化view
     */
    private void initView() {
        iconClose = findViewById(R.id.icon_close);
        positiveBn = findViewById(R.id.positiveBn);
        txtSignCount = findViewById(R.id.txtSignCount);
    }

    private void initEvent() {
        // The button has no action until getCount gets a reply, so a tap before then does nothing.
        positiveBn.setOnClickListener(null);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置窗口
     */
    private void refreshView() {
        // Runs on every show(), so the sign-in state and streak are fetched again each time the
        // dialog appears.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        getCount();
    }

    /**
     * Chooses the first argument to NetDataUtils.setChuang after a successful sign-in: "6" when
     * true, "1" when false.
     */
    private boolean chuangLast = false;
    public SigninDialog setChuangLast(boolean last){
        chuangLast = last;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // 每次显示View之前都需要刷新View
        refreshView();
    }



    /**
     * Shows the shared LoadingDialog; it is dismissed on request failure or once the ad reports
     * onShow.
     */
    private void getRewardAdPosData(){
        LoadingDialog.getInstance(mContext).show();
        Map<String,Object> par = new HashMap<>();
        par.put("id", AdsUtils.DIALOG_SIGNIN_REWARD);
        HttpAdUtils.post("abill/getpos", par, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map responseMap = CommonUtils.getMap(result);
                String status = responseMap.get("status").toString();
                if(status.equals("1")) {
                    String data = responseMap.get("data").toString();
                    final Map dataMap = CommonUtils.getMap(data);
                    // Ad loading and the later dialogs are posted through mHandler, which is bound
                    // to the main looper.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Kept in a field so that addCoin can report grantSent and grantDone
                            // on this same ad instance.
                            ttAdReward = new TTAdReward(mContext, dataMap);
                            ttAdReward.setForceLoad(true).loadRewardAd().setOnRewardListener(new TTAdReward.OnRewardListener() {
                                @Override
                                public void onShow() {
                                    // The loading dialog shown at the start of getRewardAdPosData
                                    // is dismissed once the ad reports that it is showing, or when
                                    // the request fails.
                                    LoadingDialog.getInstance(mContext).dismiss();
                                }
                                @Override
                                public void onReward() {
                                    addCoin();
                                }
                                @Override
                                public void onClose() {
                                    // granted only becomes true after user/signin succeeds, so the
                                    // message comes from that reply's info entry; in every case
                                    // the sign-in dialog closes.
                                    if (granted) {
                                        String msg = String.valueOf(signResult.get("info"));
                                        new InfoDialog(mContext).setTitle("签到成功").setMessage(msg).show();
                                    }
                                    dismiss();
                                }
                            }).show();
                        }
                    });
                } else {
                    // On any status other than "1", the server's msg is shown in the middle of the
                    // screen for 2000 ms.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, responseMap.get("msg").toString(), 2000);
                        }
                    });
                }
            }
            @Override
            public void onError(String err) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, err, 2000);
                    }
                });
            }
        });
    }

    /**
     * Holds the user/signin reply data; getCount clears its info entry, and addCoin replaces the
     * whole map.
     */
    private Map<String,Object> signResult = new HashMap<>();
    private void getCount() {
        // This resets the message that onClose shows, so text from an earlier showing is not
        // reused.
        signResult.put("info","");
        final Map<String,Object> par = new HashMap<String, Object>();
        par.put("userToken",  SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("user/signcount", par, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map responseMap = CommonUtils.getMap(result);
                String status = responseMap.get("status").toString();
                if(status.equals("1")) {
                    String data = responseMap.get("data").toString();
                    final Map dataMap = CommonUtils.getMap(data);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String isSign = dataMap.get("is_sign").toString();
                            // When is_sign is "1", the button gets no action and shows sign_btn2;
                            // any other value makes a tap start the ad flow.
                            if(isSign.equals("1")){
                                positiveBn.setOnClickListener(null);
                                positiveBn.setImageResource(R.drawable.sign_btn2);
                            }else {
                                positiveBn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getRewardAdPosData();
                                    }
                                });
                            }


                            // count must parse as an integer, or NumberFormatException is thrown;
                            // for example "3" produces "您当前已连续签到3天".
                            int count = Integer.parseInt(dataMap.get("count").toString());
                            txtSignCount.setText("您当前已连续签到" + count + "天");
                        }
                    });

                }
            }
            @Override
            public void onError(String err) {
            }
        });
    }

    private TTAdReward ttAdReward;
    /**
     * Set only on a successful user/signin reply, and read by the ad's onClose handler.
     */
    private boolean granted;
    private void addCoin() {
        // grantSent is reported before the request; each of the three outcomes below then calls
        // grantDone exactly once, with null on success or the server message or error text
        // otherwise.
        ttAdReward.grantSent();
        Map<String,Object> par = new HashMap<>();
        par.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/signin", par, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map responseMap = CommonUtils.getMap(result);
                String status = responseMap.get("status").toString();
                if(status.equals("1")) {
                    // The server's data map replaces the one getCount reset, so its info entry
                    // becomes the text onClose shows.
                    signResult = CommonUtils.getMap(responseMap.get("data").toString());
                    NetDataUtils.setHyd(mContext,"signin","1");
                    // chuangLast picks the id passed to setChuang: "1" normally, "6" when
                    // setChuangLast(true) was called.
                    if(!chuangLast) {
                        NetDataUtils.setChuang(mContext, "1", "1");
                    } else {
                        NetDataUtils.setChuang(mContext, "6", "1");
                    }
                    NetDataUtils.setSuipian(mContext,"signin","1");
                    // The hyd, suipian and chuang events are posted one second after the local
                    // NetDataUtils updates above.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBusUtils.post(new EventBusResult("hyd",""));
                            EventBusUtils.post(new EventBusResult("suipian",""));
                            EventBusUtils.post(new EventBusResult("chuang",""));
                        }
                    },1000L);
                    // granted is set before grantDone(null) is reported.
                    granted = true;
                    ttAdReward.grantDone(null);
                } else {
                    ttAdReward.grantDone(responseMap.get("msg").toString());
                }
            }
            @Override
            public void onError(String err) {
                ttAdReward.grantDone(err);
            }
        });
    }

}
