/*
 * Splash screen that shows an ad in mSplashContainer and then opens MainActivity. Ad settings come
 * from the cached "SplashData" string when present, and otherwise from an "abill/getpos" request
 * with AdsUtils.SPLASH as id. The TTAdSplash finish listener and each failure path call
 * goToMainActivity, and the isFlag field limits that to one start of MainActivity.
 */
package com.branolin.wtzj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.branolin.wtzj.ttad.TTAdSplash;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    private TTAdSplash ttAdSplash;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ACache aCache;
    private FrameLayout mSplashContainer;
    //是否已跳转主页
    private boolean isFlag =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetricsUtils.setTranslucent(this);
        // aCache must be set before getSplashData reads "SplashData" from it.
        aCache= ACache.get(this);
        setContentView(R.layout.activity_splash);
        initView();
        getSplashData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        aCache= null;
    }
    //组件
    private void initView(){
        //开屏广告
        mSplashContainer = findViewById(R.id.splash_container);
    }


    /**
     * 获取开屏信息
     */
    private void getSplashData(){
        String splashCache= aCache.getAsString("SplashData");
        // Both a missing entry and the text "null" count as no cache, so the ad settings are
        // fetched.
        if(splashCache==null||splashCache.equals("null")){
            L.e("SplashLoad");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id",AdsUtils.SPLASH);
            HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
                @Override
                public void onSuccess(String data) {
                    L.e("Splash json "+data);
                    Map maps= CommonUtils.getMap(data);
                    // Any status other than "1" skips the ad and opens MainActivity straight away.
                    if(maps.get("status").toString().equals("1")) {
                        final Map adData = CommonUtils.getMap(maps.get("data").toString());
                        // The ad is created and loaded through the main-looper handler, since it
                        // is attached to mSplashContainer.
                        mHandler.post(new Runnable() {
                            public void run() {
                                ttAdSplash = new TTAdSplash(SplashActivity.this,adData);
                                ttAdSplash.loadSplashAd(mSplashContainer).setOnSplashFinishListener(new TTAdSplash.OnSplashFinishListener() {
                                    @Override
                                    public void finish() {
                                        goToMainActivity();
                                    }
                                });
                            }
                        });
                    }else{
                        goToMainActivity();
                    }
                }
                @Override
                public void onError(String data) {
                    goToMainActivity();
                }
            });
        }else{
            L.e("SplashCache");
            // With cached settings, the ad is created and loaded right away during onCreate, with
            // no request.
            Map data=CommonUtils.getMap(splashCache);
            ttAdSplash = new TTAdSplash(SplashActivity.this,data);
            ttAdSplash.loadSplashAd(mSplashContainer).setOnSplashFinishListener(new TTAdSplash.OnSplashFinishListener() {
                @Override
                public void finish() {
                    goToMainActivity();
                }
            });
        }
    }

    private void goToMainActivity(){
        // A second call, such as a finish after a failure, does nothing. The flag is set before
        // finish so that MainActivity starts only once.
        if(!isFlag){
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            isFlag = true;
            finish();
        }
    }

    private void showToast(String msg) {
        T.show(this, msg, 2000);
    }

}
