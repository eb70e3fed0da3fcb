/*
 * Screen with a share button and a link to the friend list, crediting coins for shares. A WeChat
 * share is tracked through the "IsSharingWeixin" preference: onPause notes that the user left
 * while sharing, and the next onResume asks CommonUtils.addShareCoinByWeixin to credit it. QQ
 * results come through onActivityResult, where a completed share calls addShareCoin; that method
 * posts to "user/addsharecoin" and broadcasts the coin count over EventBus. onEvent, registered in
 * onCreate and unregistered in onDestroy, turns "ShareWeixinActivityShare" and "ShareQQ" events
 * into a coin dialog or a daily-limit notice.
 */
package com.branolin.wtzj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.EventBusUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.NetDataUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ShareActivity extends BaseActivity {
    private Context mContext;
    private HeaderBarView headerBarView;
    //组件
    private ImageView shareBtn;
    private TextView txtFriend;
    //分享成功回来刷新
    private boolean shareFlag;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mContext = this;
        //设置标题栏
        headerBarView = findViewById(R.id.appbar_header);
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick() {
            @Override
            public void leftClick(View v) {
                finish();
            }



            @Override
            public void rightClick(View v) {

            }
        });
        // Registered here and unregistered in onDestroy, so onEvent receives events only while the
        // activity exists.
        EventBusUtils.register(this);
        initView();
        initEvent();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both conditions are needed: a resume with no earlier pause during a share, such as the
        // first start, does nothing. The flag is cleared before the call, so a second resume does
        // not request again.
        if((boolean) SharedPreferencesUtils.get(mContext,"IsSharingWeixin",false)&&shareFlag){
            shareFlag = false;
            CommonUtils.addShareCoinByWeixin(mContext,mHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if((boolean)SharedPreferencesUtils.get(mContext,"IsSharingWeixin",false)){
            shareFlag = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
    @Subscribe
    public void onEvent(EventBusResult eventbusresult){
        if(eventbusresult.getType().equals("ShareWeixinActivityShare")){
            // msg carries the coin count as decimal text. For example, "5" shows the coin dialog
            // with 5, while 0 or less shows the daily-limit message.
            int coin =Integer.parseInt(eventbusresult.getMsg());
            if(coin>0) {
                InfoCoinDialog infoCoinDialog = new InfoCoinDialog(this);
                infoCoinDialog.setTitle("分享成功").setMessage(String.valueOf(coin)).show();

            }else{
                InfoDialog infoDialog = new InfoDialog(this);
                infoDialog.setTitle("分享成功").setMessage("今日分享已达上限，明天再来分享吧！").show();

            }
        }
        if(eventbusresult.getType().equals("ShareQQ")){
            int coin =Integer.parseInt(eventbusresult.getMsg());
            if(coin>0) {
                InfoCoinDialog infoCoinDialog = new InfoCoinDialog(this);
                infoCoinDialog.setTitle("分享成功").setMessage(String.valueOf(coin)).show();

            }else{
                InfoDialog infoDialog = new InfoDialog(this);
                infoDialog.setTitle("分享成功").setMessage("今日分享已达上限，明天再来分享吧！").show();

            }
        }
    }

    //QQ回调函数
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results with these three request codes are passed to the Tencent SDK.
        if(requestCode == 10103||requestCode == 10104||requestCode == 11103) {
            Tencent.onActivityResultData(requestCode,resultCode,intent, new IUiListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onComplete(Object response) {
                    // Only a completed share is credited; cancel and error are ignored.
                    addShareCoin();
                }

                @Override
                public void onError(UiError e) { }
            });
        }
    }

    //组件
    private void initView(){
        shareBtn = findViewById(R.id.share_btn);
        txtFriend = findViewById(R.id.txtFriend);
    }
    //组件事件
    private void initEvent(){
    shareBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
            // Passes the same type string that onEvent handles as a WeChat share.
            shareDialog.setRecourse("ShareWeixinActivityShare").show();
        }
        });
        txtFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,UserFriendActivity.class));
            }
        });
    }
    /**
     * 分享增加金币
     */
    public void addShareCoin(){
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends an empty token when none is stored.
        params.put("userToken",SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("user/addsharecoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                L.d(data);
                Map<String,Object> maps= CommonUtils.getMap(data);
                 // Only status "1" is handled; other statuses, like onError, leave the screen
                 // unchanged.
                 if(maps.get("status").toString().equals(("1"))) {
                     Map<String,Object> dataMap= CommonUtils.getMap(maps.get("data").toString());
                     final String coinShare= dataMap.get("coin").toString();
                     // A zero delay still runs the EventBus posts and progress updates on the main
                     // looper after the current work.
                     mHandler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         // This activity's own onEvent receives "ShareQQ" and shows the dialog;
                         // "hyd" carries the same coin value to its subscribers.
                         EventBusUtils.post(new EventBusResult("ShareQQ",coinShare));
                         EventBusUtils.post(new EventBusResult("hyd",coinShare));
         //进度
                         NetDataUtils.setHyd(mContext,"share","1");
                         NetDataUtils.setSuipian(mContext,"share","1");
                         EventBusUtils.post(new EventBusResult("suipian",""));
                         NetDataUtils.setHyd(mContext,"2","1");
                         EventBusUtils.post(new EventBusResult("chuang",""));
                     }
                 },0);
                }
            }
            @Override
            public void onError(String data) {
            }
        });
    }

}
