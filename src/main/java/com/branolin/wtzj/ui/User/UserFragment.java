/*
 * Shows the signed-in user's profile screen. It fetches profile data from the server, fills the
 * text fields and the avatar, and makes each row open another activity, open a dialog or start a
 * server request. The view is inflated once and kept in root, so initView and initClick run a
 * single time per instance. Server callbacks parse JSON replies into maps and post UI work to the
 * main thread through mHandler. A rewarded-video flow and a WeChat binding flow both end in a
 * user/addcoin request, and the amount it returns is stored in the shared coin field before a
 * dialog shows it.
 */
package com.branolin.wtzj.ui.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.branolin.wtzj.BindTelActivity;
import com.branolin.wtzj.ExamIndexActivity;
import com.branolin.wtzj.FeedbackActivity;
import com.branolin.wtzj.KefuActivity;
import com.branolin.wtzj.MainActivity;
import com.branolin.wtzj.R;
import com.branolin.wtzj.ShareActivity;
import com.branolin.wtzj.SuipianActivity;
import com.branolin.wtzj.SuipianGiftActivity;
import com.branolin.wtzj.UserFuliActivity;
import com.branolin.wtzj.UserInfoActivity;
import com.branolin.wtzj.UserSetActivity;
import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.LoadingDialog;
import com.branolin.wtzj.components.NiceImageView;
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
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;
import com.branolin.wtzj.wechat.WechatHelper;
import com.branolin.wtzj.wechat.WechatInfoSPHelper;
import com.branolin.wtzj.wechat.WechatObserver;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Reacts to being shown or hidden as well as to starting, and reloads the profile in both cases.
 * The host activity is expected to be a MainActivity.
 */
public class UserFragment extends Fragment {


    /**
     * Captured once in onCreate and never reassigned. Every later intent, dialog, preference read
     * and Glide load uses this context.
     */
    private Context mContext;
    /**
     * Read only by the support row's click handler, through the "Config" key.
     */
    private ACache aCache;
    /**
     * Non-null means the views have been found and the listeners attached, so onCreateView returns
     * this same view instead of inflating again.
     */
    private View root;

    /**
     * The last profile map from user/info. Each successful reply replaces it whole, and the posted
     * runnable in initData reads it on the main thread.
     */
    private Map<String, Object> data = new HashMap<>();
    private NiceImageView user_set,user_avatar;
    private LinearLayout itemShare,itemQiandao,itemAbout,itemKefu,itemFeedback,itemBindTel,itemBindWeixin,itemVideo,itemGonglve,itemShare2,itemPush,itemJika,itemDati;
    private TextView userName,nickName,txtCoin,txtHyd,txtXSRW;

    /**
     * Bound to the main looper so that HTTP callbacks can hand view updates to the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One instance is reused: it is added on each bind tap and removed in mLoginHandler when a
     * success or failure code arrives.
     */
    private WechatAuthObserver mWechatAuthObserver = new WechatAuthObserver();
    /**
     * Replaced each time the video row gets a new ad position. addCoin reports the grant progress
     * to whichever instance is current.
     */
    private TTAdReward ttAdReward;
    /**
     * Holds the amount credited by the most recent addcoin reply. The ad flow and the WeChat bind
     * flow both write to it.
     */
    private int coin = 0;
    /**
     * Notification permission as read in initView. While it is false, onStart checks the
     * permission again and may ask the server for a reward.
     */
    private boolean pushStatus;

    /**
     * Attaches an empty argument bundle; the class never reads any arguments.
     */
    public static UserFragment newInstance() {
        Bundle args = new Bundle();
        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so mContext and root belong to the activity that created this instance.
        setRetainInstance(false);
        mContext = getContext();
        aCache = ACache.get(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates. Later calls return the kept view, so the fields set in
        // initView and the listeners from initClick stay attached.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_user, container, false);
            initView();
            initClick();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registrations in onStart and in onHiddenChanged when the fragment is
        // shown.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches the profile on every start, so coin and activity values that changed while the
        // user was elsewhere are shown on return.
        initData();
        // True when notifications were off when the view was inflated but are on now, for example
        // after the push row's settings screen. The server then decides whether a reward is due.
        if (!pushStatus && CommonUtils.isNotifyEnabled(mContext)) {
            L.e("CheckPush 1");
            checkPushData();
        }
        EventBusUtils.register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment reloads the data and subscribes to events; hiding it unsubscribes,
        // so a hidden fragment stops receiving share results.
        if (!hidden){
            L.e("FF2");
            initData();
            EventBusUtils.register(this);
        }else {
            EventBusUtils.unregister(this);
        }
    }

    @Subscribe
    public void onEvent(EventBusResult eventbusresult){
        // Matches the tag that the second share row passes to ShareDialog.setRecourse. msg carries
        // the coin count as a decimal string, and a non-numeric msg makes parseInt throw.
        if(eventbusresult.getType().equals("ShareWeixinFragmentUser")){
            int coin = Integer.parseInt(eventbusresult.getMsg());
            // A count of zero or less means nothing was granted, so a plain info dialog replaces
            // the coin dialog.
            if (coin>0){
                new InfoCoinDialog(mContext).setTitle("分享成功").setMessage(String.valueOf(coin)).show();
            }else{
                new InfoDialog(mContext).setTitle("分享成功").setMessage("今日分享已达上限，明天再来分享吧！").show();
            }

        }
    }

    /**
     * Must run after root is inflated and before initClick, which attaches listeners to the fields
     * found here.
     */
    private void initView() {

        userName = root.findViewById(R.id.txt_user_name);
        nickName = root.findViewById(R.id.txt_nick_name);
        txtCoin = root.findViewById(R.id.txt_user_coin);
        txtHyd = root.findViewById(R.id.txt_user_active);
        user_set = root.findViewById(R.id.img_user_set);
        user_avatar = root.findViewById(R.id.img_user_avatar);
        itemShare = root.findViewById(R.id.user_item_share);
        itemQiandao = root.findViewById(R.id.user_item_qiandao);
        itemAbout = root.findViewById(R.id.user_item_active);
        itemKefu = root.findViewById(R.id.user_item_kefu);
        itemFeedback = root.findViewById(R.id.user_item_feedback);
        itemBindTel = root.findViewById(R.id.user_item_bindtel);
        itemBindWeixin = root.findViewById(R.id.user_item_bindweixin);
        itemVideo = root.findViewById(R.id.user_item_video);
        itemGonglve = root.findViewById(R.id.user_item_gonglve);
        itemShare2 = root.findViewById(R.id.user_item_share2);
        itemPush = root.findViewById(R.id.user_item_push);
        itemJika = root.findViewById(R.id.user_item_jika);
        itemDati = root.findViewById(R.id.user_item_dati);

        //检查通知打开状态
        pushStatus = CommonUtils.isNotifyEnabled(mContext);
        // When notifications are already allowed, the notification prompt row is not needed.
        if (pushStatus){
            itemPush.setVisibility(View.GONE);
        }

        txtXSRW = root.findViewById(R.id.txtXSRW);
        checkMrrw();
    }

    private void checkMrrw(){
        itemPush.getVisibility();
        itemBindWeixin.getVisibility();
    }

    /**
     * Sends the saved userToken to user/info. On status "1", the nested data string becomes the
     * data field and the views are filled on the main thread. Any other status, and the error
     * callback, leave the screen as it was.
     */
    private void initData(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken",SharedPreferencesUtils.get(getContext(),"userToken",""));
        HttpUtils.post("user/info", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String,Object> mapObj = CommonUtils.getMap(result);
                // Expects every reply to contain status, and on success a data value that
                // CommonUtils.getMap can parse as a map.
                if(mapObj.get("status").toString().equals("1")){
                    data = CommonUtils.getMap(mapObj.get("data").toString());
                    // A zero delay just queues the update on the main thread as soon as possible.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be gone when the reply comes.
                            if (!isAdded()) return;
                            // With an empty nickname, the ID moves into the top field and the
                            // lower field is cleared. For example, nickname "" and username 1234
                            // show "ID:1234" on top. Otherwise the nickname goes on top and the ID
                            // below it.
                            if(String.valueOf(data.get("nickname")).equals("")){
                                nickName.setText("ID:"+data.get("username").toString());
                                userName.setText("");
                            }else{
                                nickName.setText(data.get("nickname").toString());
                                userName.setText("ID:"+data.get("username").toString());
                            }
                            Glide.with(mContext).load(data.get("headimgurl").toString()).into(user_avatar);
                            txtCoin.setText(data.get("coin").toString());
                            txtHyd.setText(data.get("active").toString());
                            // A non-empty openid means WeChat is already linked, so the bind row
                            // is hidden; nothing in this method shows it again.
                            if(!data.get("openid").toString().equals("")){
                                itemBindWeixin.setVisibility(View.GONE);
                            }
                            checkMrrw();
                        }
                    },0);
                }
            }
            @Override
            public void onError(String error){

            }
        });
    }

    /**
     * Asks the server whether a notification reward is due. Only a positive coin amount shows the
     * reward dialog and hides the push row; zero leaves the row as it is.
     */
    private void checkPushData(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken",SharedPreferencesUtils.get(getContext(),"userToken",""));
        HttpUtils.post("user/checkpush", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String,Object> mapObj = CommonUtils.getMap(result);
                if(mapObj.get("status").toString().equals("1")){
                    Map<String,Object> mapObj2 = CommonUtils.getMap(mapObj.get("data").toString());
                    // Parsed on the callback thread and kept in a final local so the posted
                    // runnable can read it.
                    final int coinPush = Integer.parseInt(mapObj2.get("coin").toString());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(coinPush>0){
                                new InfoCoinDialog(mContext).setTitle("金币奖励").setMessage(String.valueOf(coinPush)).show();
                                itemPush.setVisibility(View.GONE);
                                checkMrrw();
                            }
                        }
                    },0);
                }
            }
            @Override
            public void onError(String error){

            }
        });
    }

    /**
     * Attaches one listener per row. Each listener starts an activity with mContext, opens a
     * dialog or starts a server request. onCreateView calls it once, right after initView.
     */
    public void initClick() {

        user_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserSetActivity.class);
                startActivity(intent);
            }
        });

        user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
            }
        });

        itemShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,ShareActivity.class));
            }
        });

        itemQiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SigninDialog(mContext).show();
            }
        });

        itemAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, UserFuliActivity.class));
            }
        });

        itemKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the cached Config JSON when the row is tapped. It must contain kefulink,
                // which becomes the url extra next to a fixed title.
                Map<String,Object> objConfig = CommonUtils.getMap(aCache.getAsString("Config"));
                Bundle bundle = new Bundle();
                bundle.putString("url",objConfig.get("kefulink").toString());
                bundle.putString("title","平台客服");
                Intent intent = new Intent(mContext, KefuActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        itemFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,FeedbackActivity.class));
            }
        });

        itemBindTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,BindTelActivity.class));
            }
        });

        itemBindWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The observer is added before authorization starts, so the result code can reach
                // mLoginHandler.
                WechatHelper.getInstance().addWechatObserver(mWechatAuthObserver);
                WechatHelper.getInstance().authorizeByWechat();
            }
        });

        itemVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRewardAdPosData();
            }
        });

        // Casts the host activity to MainActivity and asks it to select the fragment at index 1.
        itemGonglve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).setSelectedFragment(1);
            }
        });

        itemShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tag returns through EventBusResult.getType, and onEvent matches on it.
                new ShareDialog(mContext).setRecourse("ShareWeixinFragmentUser").show();
            }
        });

        itemPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system notification settings. The reward check happens in onStart once
                // the user comes back with notifications enabled.
                CommonUtils.openSetNotify(mContext);
            }
        });

        itemJika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSuipian();
            }
        });

        itemDati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,ExamIndexActivity.class));
            }
        });
    }

    /**
     * Shows the loading dialog, then fetches the ad position configured for USER_VIDEO_REWARD. On
     * success it builds a TTAdReward on the main thread. The ad's onShow dismisses the loading
     * dialog, onReward calls addCoin, and onClose shows the earned amount. On a failed status or
     * an error, it dismisses the loading dialog and passes the message to T.showMiddle.
     */
    private void getRewardAdPosData() {
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", AdsUtils.USER_VIDEO_REWARD);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> resultmap = CommonUtils.getMap(result);
                if (resultmap.get("status").toString().equals("1")) {
                    // This local shadows the data field, so the profile map is left untouched.
                    Map<String, Object> data = CommonUtils.getMap(resultmap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reset before each ad so that a value left over from an earlier ad or
                            // from the bind flow cannot produce a dialog when this ad closes.
                            coin = 0;
                            ttAdReward = new TTAdReward(mContext, data);
                            // Force-load is set before the ad loads, and the listener is attached
                            // before show, so no callback from this ad is missed.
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
                                    if(coin>0){
                                        // setCoin receives double the grant while the message
                                        // shows the grant itself. For example, a grant of 50
                                        // passes 100 and "50". Two ad ids are also given to the
                                        // dialog.
                                        new CoinDialog(mContext).setAdId(AdsUtils.DIALOG_COIN_NATIVE).setAdId2(AdsUtils.DIALOG_COIN_REWARD).setTitle("金币奖励").setCoin(coin*2).setMessage(String.valueOf(coin)).show();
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
                            T.showMiddle(mContext, resultmap.get("msg").toString(), 2000);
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
     * Calls grantSent before the request and grantDone once per outcome. On status "1", coin is
     * updated before grantDone is called.
     */
    private void addCoin(){
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends only the token, with no coin amount, so the credited amount comes from the
        // server's reply.
        params.put("userToken",SharedPreferencesUtils.get(mContext,"userToken",""));
        ttAdReward.grantSent();
        HttpUtils.post("user/addcoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                L.d(result);
                Map<String,Object> mapObj = CommonUtils.getMap(result);
                if(mapObj.get("status").toString().equals("1")){
                    Map<String,Object> data = CommonUtils.getMap(mapObj.get("data").toString());
                    coin = Integer.parseInt(data.get("coin").toString());
                }
                // null reports success; any other value is the server's msg or, in onError, the
                // error text.
                ttAdReward.grantDone(mapObj.get("status").toString().equals("1") ? null : mapObj.get("msg").toString());
            }
            @Override
            public void onError(String error){
                ttAdReward.grantDone(error);
            }
        });
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. Codes other than the two handled ones are ignored.
     */
    private Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 167: {
                    WechatHelper.getInstance().removeWechatObserver(mWechatAuthObserver);
                    //微信授权失败
                    wechatAuthError();
                    break;
                }
                case 166: {
                    //微信授权成功
                    WechatHelper.getInstance().removeWechatObserver(mWechatAuthObserver);
                    wechatAuthSuccess();
                    break;
                }
            }
        }
    };

    /**
     * Forwards every state code from WechatHelper as an empty message, so it is handled on
     * mLoginHandler's thread.
     */
    private class WechatAuthObserver extends WechatObserver {

        @Override
        public void handleStateChange(int msg) {
            mLoginHandler.sendEmptyMessage(msg);
        }
    }

    private void wechatAuthError(){
        T.showMiddle(mContext, "微信授权失败", 2000);
    }

    /**
     * Chains two requests. First it sends the openid, nickname and head image URL stored by
     * WechatInfoSPHelper to index/bindweixin. On status "1" it asks user/addcoin for 100 coins,
     * and if the returned coin is positive it hides the bind row and shows the amount. A failed
     * bind status passes the server msg to T.showMiddle. Errors on either request show nothing.
     */
    private void wechatAuthSuccess(){
        L.e("UserInfo"+WechatInfoSPHelper.getWechatOpenid());


        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken",SharedPreferencesUtils.get(mContext,"userToken",""));
        params.put("openid",WechatInfoSPHelper.getWechatOpenid());
        params.put("nickname",WechatInfoSPHelper.getWechatUserNickname());
        params.put("headimgurl",WechatInfoSPHelper.getWechatUserHeadimgurl());
        HttpUtils.post("index/bindweixin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                L.d(result);
                Map<String, Object> res = CommonUtils.getMap(result);
                if (res.get("status").toString().equals("1")) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Asks for a fixed 100, but the dialog shows the amount the server returns.
                    params.put("coin", 100);
                    params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
                    HttpUtils.post("user/addcoin", params, new HttpUtils.OnRequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            L.d(result);
                            Map<String, Object> mapObj = CommonUtils.getMap(result);
                            if (mapObj.get("status").toString().equals("1")) {
                                Map<String, Object> data = CommonUtils.getMap(mapObj.get("data").toString());
                                coin = Integer.parseInt(data.get("coin").toString());
                                if (coin > 0) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemBindWeixin.setVisibility(View.GONE);
                                            new InfoCoinDialog(mContext).setTitle("绑定成功").setMessage(coin + "").show();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            T.showMiddle(mContext, res.get("msg").toString(), 3000);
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
     * Asks suipian/getstatus where to go. Status "1" or "2" opens SuipianActivity, and any other
     * value opens SuipianGiftActivity. On a network error nothing opens.
     */
    private  void goToSuipian(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/getstatus", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                L.d(result);
                Map<String, Object> mapObj = CommonUtils.getMap(result);
                // String.valueOf turns a missing status into the text "null", which matches
                // neither value and so leads to the gift activity.
                if (String.valueOf(mapObj.get("status")).equals("1") || String.valueOf(mapObj.get("status")).equals("2")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(mContext, SuipianActivity.class));
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(mContext, SuipianGiftActivity.class));
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
