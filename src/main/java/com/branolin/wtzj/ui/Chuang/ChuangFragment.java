/*
 * A fragment that walks the user through a six-step task ladder. It fetches the current step and
 * count from the server and enables only the row for that step. Earlier rows are shown as done,
 * and later rows just show a toast. When a step finishes, the fragment calls
 * NetDataUtils.setChuang and posts a "chuang" event; its own onEvent answers by fetching again and
 * rewiring the rows. The third step plays rewarded ads: getRewardAdPosData loads and shows an ad,
 * onReward triggers addCoin, and addCoin's reply fills the coin field that onClose shows. View
 * work from network replies goes through mHandler.
 */
package com.branolin.wtzj.ui.Chuang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branolin.wtzj.R;
import com.branolin.wtzj.ShareActivity;
import com.branolin.wtzj.WebActivity;
import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.LoadingDialog;
import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.ACache;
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

import org.greenrobot.eventbus.Subscribe;

/**
 * Step values 0 to 5 are the six tasks. Any step above 5 means all of them are done.
 */
public class ChuangFragment extends Fragment {
    private Context mContext;
    private ACache aCache;
    private View root;
    /**
     * The last "data" object from user/getchuang. The step-4 click reads "uid" from it when
     * building the page address.
     */
    private Map<String, Object> data;
    /**
     * Tied to the main looper, so every view update from a network reply is posted through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * step is the zero-based index of the current task. count is the progress within that task,
     * and its meaning depends on step (videos watched, review state or activity points). coin
     * holds the amount credited by the latest ad reward.
     */
    private int step = 0,count = 0,coin = 0;
    private TextView itemBtn11,itemBtn12,itemBtn21,itemBtn22,itemBtn31,itemBtn32,itemBtn41,itemBtn42,itemBtn51,itemBtn52,itemBtn61,itemBtn62,itemTxt3,itemTxt5,itemTxtAddon4;
    private LinearLayout chuangItem0,chuangItem1,chuangItem2,chuangItem3,chuangItem4,chuangItem5,chuangItem6;
    private TTAdReward ttAdReward;

    /**
     * Attaches an empty arguments Bundle; the fragment reads no arguments.
     */
    public static ChuangFragment newInstance() {
        Bundle args = new Bundle();
        ChuangFragment fragment = new ChuangFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained: a recreated activity gets a new instance, so mContext and root belong to
        // it. Within one instance root stays set and the layout is inflated and wired only once.
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the same root without fetching again. Refreshes come from
        // onHiddenChanged and "chuang" events instead.
        if (root == null) {
            mContext = getContext();
            aCache = ACache.get(mContext);
            root = inflater.inflate(R.layout.fragment_chuang, container, false);
            L.e("newsCheck:1");
            initView();
            initData();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is also switched by onHiddenChanged when the fragment is shown or hidden.
        // The final unregister happens in onDestroy.
        EventBusUtils.register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Progress may have changed while the fragment was hidden, so showing it fetches the state
        // again before listening for events.
        if (!hidden) {
            L.e("FF1");
            initData();
            EventBusUtils.register(this);
        } else {
            EventBusUtils.unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusResult eventResult){
        // This fragment posts "chuang" itself after a step completes, so each one leads to a fresh
        // fetch and a rebuild of the rows.
        if(eventResult.getType().equals("chuang")){
            initData();
        }
        // The reply to the share dialog opened in step 1, matched by the tag passed to
        // setRecourse. The coin amount arrives as decimal text in msg. A value of 0 or less is
        // taken to mean the daily share limit was reached.
        if(eventResult.getType().equals("ShareWeixinFragmentChuang")){
            int coin = Integer.parseInt(eventResult.getMsg());
            if(coin>0){
                new InfoCoinDialog(mContext).setTitle("分享成功").setMessage(String.valueOf(coin)).show();
            }else{
                new InfoDialog(mContext).setTitle("分享成功").setMessage("今日分享已达上限，明天再来分享吧！").show();
            }
        }
    }

    /**
     * chuangItem1 to chuangItem6 are the rows for steps 0 to 5, and chuangItem0 is hidden once
     * step reaches 4. In each row, the ...1 view shows while pending and the ...2 view replaces it
     * once done.
     */
    private void initView(){
        chuangItem0 = root.findViewById(R.id.chuangItem0);
        chuangItem1 = root.findViewById(R.id.chuangItem1);
        chuangItem2 = root.findViewById(R.id.chuangItem2);
        chuangItem3 = root.findViewById(R.id.chuangItem3);
        chuangItem4 = root.findViewById(R.id.chuangItem4);
        chuangItem5 = root.findViewById(R.id.chuangItem5);
        chuangItem6 = root.findViewById(R.id.chuangItem6);
        itemBtn11 = root.findViewById(R.id.itemBtn11);
        itemBtn12 = root.findViewById(R.id.itemBtn12);
        itemBtn21 = root.findViewById(R.id.itemBtn21);
        itemBtn22 = root.findViewById(R.id.itemBtn22);
        itemBtn31 = root.findViewById(R.id.itemBtn31);
        itemBtn32 = root.findViewById(R.id.itemBtn32);
        itemBtn41 = root.findViewById(R.id.itemBtn41);
        itemBtn42 = root.findViewById(R.id.itemBtn42);
        itemBtn51 = root.findViewById(R.id.itemBtn51);
        itemBtn52 = root.findViewById(R.id.itemBtn52);
        itemBtn61 = root.findViewById(R.id.itemBtn61);
        itemBtn62 = root.findViewById(R.id.itemBtn62);
        itemTxt3 = root.findViewById(R.id.itemTxt3);
        itemTxt5 = root.findViewById(R.id.itemTxt5);
        itemTxtAddon4 = root.findViewById(R.id.itemTxtAddon4);
    }

    /**
     * Sends the stored user token. Only a status of "1" updates step and count and rebuilds the
     * listeners. Any other status, or an error, leaves the rows as they were.
     */
    private void initData(){
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/getchuang", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> jsonMap = CommonUtils.getMap(result);
                if (jsonMap.get("status").toString().equals("1")) {
                    data = CommonUtils.getMap(jsonMap.get("data").toString());
                    // Both fields are set on the reply's thread before initClick is posted, so
                    // initClick sees the new values.
                    step = Integer.parseInt(data.get("step").toString());
                    count = Integer.parseInt(data.get("count").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be gone when the reply comes.
                            if (!isAdded()) return;
                            initClick();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Runs again on every refresh. It first gives all six rows the "finish step N first" toast, so
     * a handler left over from an earlier step is always replaced. Each block then overrides the
     * current row. For example, with step=2, tapping row 5 shows a toast naming step 3.
     */
    private void initClick(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // step+1 turns the zero-based index into the number shown to the user.
                T.showMiddle(mContext,"请先完成第"+(step+1)+"步任务",2000);
            }
        };
        chuangItem1.setOnClickListener(listener);
        chuangItem2.setOnClickListener(listener);
        chuangItem3.setOnClickListener(listener);
        chuangItem4.setOnClickListener(listener);
        chuangItem5.setOnClickListener(listener);
        chuangItem6.setOnClickListener(listener);

        // Step 0 opens the sign-in dialog. Once step is past 0, the row loses its listener and
        // shows the done view.
        if(step==0){
            chuangItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SigninDialog(mContext).show();
                }
            });
        }else if(step>0){
            chuangItem1.setOnClickListener(null);
            itemBtn11.setVisibility(View.GONE);
            itemBtn12.setVisibility(View.VISIBLE);
        }
        // Step 1 opens the share dialog. Its result returns through onEvent under the
        // "ShareWeixinFragmentChuang" type.
        if(step==1){
            chuangItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ShareDialog(mContext).setRecourse("ShareWeixinFragmentChuang").show();
                }
            });
        }else if(step>1){
            chuangItem2.setOnClickListener(null);
            itemBtn21.setVisibility(View.GONE);
            itemBtn22.setVisibility(View.VISIBLE);
        }
        if(step==2){
            // count is the number of videos watched: count=4 shows "(4/10)" and the next tap plays
            // another ad. At 10 or more, the step is reported with setChuang("3","0") and a
            // "chuang" event triggers a fresh fetch.
            if(count<10){
                itemTxt3.setText("看10个创意视频("+count+"/10)");
                chuangItem3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getRewardAdPosData();
                    }
                });
            }else{
                itemTxt3.setText("看10个创意视频(10/10)");
                NetDataUtils.setChuang(mContext,"3","0");
                EventBusUtils.post(new EventBusResult("chuang",""));
            }
        }else if(step>2){
            itemTxt3.setText("看10个创意视频(10/10)");
            chuangItem3.setOnClickListener(null);
            itemBtn31.setVisibility(View.GONE);
            itemBtn32.setVisibility(View.VISIBLE);
        }
        // Step 3 makes the row visible, since it is not shown by default. Tapping it opens
        // WebActivity with a page address that ends in the user's uid.
        if(step==3){
            chuangItem4.setVisibility(View.VISIBLE);
            chuangItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle=new Bundle();
                    bundle.putString("url","http://task.example/h5/#/pages/detail?app=2&uinfo=demo"+data.get("uid").toString());
                    bundle.putString("title","平台小任务");
                    Intent intent=new Intent(mContext,WebActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Here count is a review state. 0, 1, 2, 3 and -1 each map to a label, and any other
            // value leaves the label unchanged.
            if(count==0){
                itemTxtAddon4.setText("(未领取)");
            }else if(count==1){
                itemTxtAddon4.setText("(进行中～请提交)");
            }else if(count==2){
                itemTxtAddon4.setText("(人工审核中～请等待)");
            }else if(count==3){
                itemTxtAddon4.setText("(审核通过)");
            }else if(count==-1){
                itemTxtAddon4.setText("(任务失败～请重新开始)");
            }
        }else if(step>3){
            chuangItem4.setOnClickListener(null);
            chuangItem4.setVisibility(View.VISIBLE);
            itemBtn41.setVisibility(View.GONE);
            itemBtn42.setVisibility(View.VISIBLE);
        }
        // Step 4 hides chuangItem0 and shows the activity row. Tapping opens ShareActivity, and
        // count is the activity score out of 100. For example, count=37 shows "(37/100)".
        if(step==4){
            chuangItem0.setVisibility(View.GONE);
            chuangItem5.setVisibility(View.VISIBLE);
            if(count<100){
                itemTxt5.setText("活跃度任务("+count+"/100)");
                chuangItem5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(mContext,ShareActivity.class));
                    }
                });
            }else{
                itemTxt5.setText("活跃度任务(100/100)");
                NetDataUtils.setChuang(mContext,"3","1");
                EventBusUtils.post(new EventBusResult("chuang",""));
            }
        }else if(step>4){
            itemTxt5.setText("活跃度任务(100/100)");
            chuangItem5.setOnClickListener(null);
            chuangItem0.setVisibility(View.GONE);
            chuangItem5.setVisibility(View.VISIBLE);
            itemBtn51.setVisibility(View.GONE);
            itemBtn52.setVisibility(View.VISIBLE);
        }
        // The last step opens the sign-in dialog flagged with setChuangLast(true).
        if(step==5){
            chuangItem0.setVisibility(View.GONE);
            chuangItem6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SigninDialog(mContext).setChuangLast(true).show();
                }
            });
        }else if(step>5){
            chuangItem6.setOnClickListener(null);
            chuangItem0.setVisibility(View.GONE);
            itemBtn61.setVisibility(View.GONE);
            itemBtn62.setVisibility(View.VISIBLE);
        }

        // Shown each time initClick runs with all steps done, including every refresh. Both
        // buttons only dismiss it.
        if(step>5){
            InfoDialog infoDialog=new InfoDialog(mContext);
            infoDialog.setTitle("完成提示").setMessage("恭喜您完成所有任务，请联系平台客服领取奖励").setOnClickBottomListener(new InfoDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    infoDialog.dismiss();
                }
                @Override
                public void onNegtiveClick() {
                    infoDialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Asks the ad server for the position config for CHUANG_3_REWARD. On success, it builds a
     * TTAdReward on the main thread, loads it with setForceLoad(true) and shows it.
     */
    private void getRewardAdPosData() {
        // The loading dialog closes in onShow, once the ad is displayed, or when the request fails.
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> params = new HashMap<>();
        params.put("id", AdsUtils.CHUANG_3_REWARD);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> jsonMap = CommonUtils.getMap(result);
                if (jsonMap.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(jsonMap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before each ad, so a coin amount left from an earlier ad
                            // cannot be shown when this one closes.
                            coin = 0;
                            ttAdReward = new TTAdReward(mContext,data);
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
                                    // coin is set by the addCoin reply; a close before that reply
                                    // waits for it. It stays 0 if no reward came, and then nothing
                                    // is shown. With coin=50 the message reads "50" and setCoin
                                    // receives 100.
                                    if(coin>0){
                                        new CoinDialog(mContext)
                                                .setAdId(AdsUtils.DIALOG_COIN_NATIVE)
                                                .setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                                                .setCoin(coin*2).setTitle("金币奖励").setMessage(String.valueOf(coin)).show();
                                        // Cleared after showing, so a later close without a new
                                        // reward shows nothing.
                                        coin = 0;
                                    }
                                }
                            }).show();
                        }
                    });
                } else {
                    // A status other than "1" closes the loading dialog and shows the server's msg
                    // as a toast.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, jsonMap.get("msg").toString(), 2000);
                        }
                    });
                }
            }

            // A request failure closes the loading dialog and shows the error text.
            @Override
            public void onError(String errorMsg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, errorMsg, 2000);
                    }
                });
            }
        });
    }

    /**
     * Credits the reward for one watched ad. The request sits between ttAdReward.grantSent and
     * ttAdReward.grantDone, and grantDone is called on every outcome.
     */
    private void addCoin() {
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        ttAdReward.grantSent();
        HttpUtils.post("user/addcoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> jsonMap = CommonUtils.getMap(result);
                if (jsonMap.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(jsonMap.get("data").toString());
                    // onClose reads it; a close that came first runs after this reply.
                    coin = Integer.parseInt(data.get("coin").toString());
                    L.e("查看视频完成");
                    // Reports the video step with setChuang("2","1"). About one second later, a
                    // "chuang" event fetches again so the counter in row 3 moves on.
                    NetDataUtils.setChuang(mContext,"2","1");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBusUtils.post(new EventBusResult("chuang",""));
                        }
                    },1000);
                }
                // grantDone gets null when status is "1", and the server's msg otherwise.
                ttAdReward.grantDone(jsonMap.get("status").toString().equals("1") ? null : jsonMap.get("msg").toString());
            }

            @Override
            public void onError(String errorMsg) {
                // A network failure passes the error text to grantDone. coin stays 0, so onClose
                // shows no reward.
                ttAdReward.grantDone(errorMsg);
            }
        });
    }
}
