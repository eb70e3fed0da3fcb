/*
 * Hosts the app's four bottom tabs, switching among lazily created fragments in one container with
 * a single fragment transaction per switch. On start it also compares the cached "Config" version
 * against the installed one and starts a forced update when the cached one is newer. Share rewards
 * arrive by three paths: a preference flag checked across pause and resume, Tencent SDK activity
 * results, and a "ShareQQ" event received only while the activity is resumed. Pressing back opens
 * an exit dialog that can load a reward ad, and closing that ad shows a coin dialog using the
 * amount the server returned in the meantime.
 */
package com.branolin.wtzj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.ExitDialog;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.LoadingDialog;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.ui.Chuang.ChuangFragment;
import com.branolin.wtzj.ui.Fuli.FuliFragment;
import com.branolin.wtzj.ui.Home.HomeFragment;
import com.branolin.wtzj.ui.User.UserFragment;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.AppUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.EventBusUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.Subscribe;

import update.UpdateAppUtils;

public class MainActivity extends BaseActivity {

    /**
     * Set by the constructor and cleared in onDestroy, so getMainActivity returns the most
     * recently constructed instance, or null once onDestroy has run.
     */
    private static MainActivity mainActivity;
    public MainActivity(){
        mainActivity = this;
    }

    public static MainActivity getMainActivity(){return mainActivity;}

    private Context mContext;
    private FragmentManager fragmentManager;
    private ACache aCache;

    private HomeFragment fragment0;
    private ChuangFragment fragment1;
    private FuliFragment fragment2;
    private UserFragment fragment3;

    /**
     * Set in onPause when the "IsSharingWeixin" preference is true and cleared in onResume, so the
     * share coin is requested at most once per pause and resume pair.
     */
    private boolean shareFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        aCache = ACache.get(this);

        setTranslucent(this,1);

        // The tags "0" to "3" looked up here are the same tags setSelectedFragment uses when it
        // adds each fragment, which is what lets a rebuilt activity find them again.
        fragmentManager = getSupportFragmentManager();
        // 重建时取回已恢复的页面，不再叠加新建的
        fragment0 = (HomeFragment) fragmentManager.findFragmentByTag("0");
        fragment1 = (ChuangFragment) fragmentManager.findFragmentByTag("1");
        fragment2 = (FuliFragment) fragmentManager.findFragmentByTag("2");
        fragment3 = (UserFragment) fragmentManager.findFragmentByTag("3");

        // initView must run before setSelectedFragment, because the selection code writes to the
        // icon and text views that initView looks up.
        initView();
        setSelectedFragment(0);
        // Reads aCache, so it has to stay after aCache is set above.
        checkUpGrade();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means onEvent only receives events while
        // the activity is resumed.
        EventBusUtils.register(this);
        boolean isShare = (boolean) SharedPreferencesUtils.get(mContext,"IsSharingWeixin",false);
        // Credits the share only when both the preference is still set and onPause recorded it,
        // for example after the user leaves the app to share and then comes back.
        if(isShare && shareFlag){
            shareFlag = false;
            CommonUtils.addShareCoinByWeixin(mContext,mHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the register call in onResume.
        EventBusUtils.unregister(this);
        boolean isShare = (boolean) SharedPreferencesUtils.get(mContext,"IsSharingWeixin",false);
        if(isShare){
            shareFlag = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getRewardAdPosData's error callback checks mContext for null so that a late network
        // reply after destruction does nothing.
        mContext = null;
        aCache = null;
        fragmentManager = null;
        mainActivity = null;
    }

    @Subscribe
    public void onEvent(EventBusResult eventBusResult) {
        // Only the "ShareQQ" event type is handled, and its msg is expected to be the coin amount
        // as a decimal string; a non-numeric msg makes parseInt throw.
        if(eventBusResult.getType().equals("ShareQQ")){
            int coin = Integer.parseInt(eventBusResult.getMsg());
            // A positive amount shows the coin dialog with that number; zero or a negative amount
            // shows a plain info dialog with a fixed message instead.
            if(coin > 0){
                new InfoCoinDialog(mContext)
                        .setTitle("\u5206\u4eab\u6210\u529f")
                        .setMessage(String.valueOf(coin))
                        .show();
            }else{
                new InfoDialog(mContext)
                        .setTitle("\u5206\u4eab\u6210\u529f")
                        .setMessage("\u4eca\u65e5\u5206\u4eab\u5df2\u8fbe\u4e0a\u9650\uff0c\u660e\u5929\u518d\u6765\u5206\u4eab\u5427\uff01")
                        .show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ / QZone share and favourites request codes
        if (requestCode == 10103
                || requestCode == 10104
                || requestCode == 11103) {
            // Only onComplete requests the share coin; a cancelled share or an error is silently
            // ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    CommonUtils.addShareCoinByQQ(mContext,mHandler);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(UiError uiError) {

                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity directly: the dialog's negative button calls finish, and
        // the positive button starts loading the exit reward ad.
        if( keyCode == KeyEvent.KEYCODE_BACK){
            ExitDialog exitDialog = new ExitDialog(mContext);
            exitDialog.setOnClickBottomListener(new ExitDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    getRewardAdPosData();
                    exitDialog.dismiss();
                }

                @Override
                public void onNegtiveClick() {
                    finish();
                }
            }).show();
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts at -1 so the first setSelectedFragment call, made from onCreate, never hits the early
     * return.
     */
    private int nowPositon = -1;
    private RelativeLayout homeLayout,newsLayout,fuliLayout,userLayout;
    private ImageView homeIcon,newsIcon,fuliIcon,userIcon;
    private TextView homeTxt,newsTxt,fuliTxt,userTxt;

    private void initView(){
        homeLayout = findViewById(R.id.home_layout);
        newsLayout = findViewById(R.id.news_layout);
        fuliLayout = findViewById(R.id.fuli_layout);
        userLayout = findViewById(R.id.user_layout);

        homeIcon = findViewById(R.id.ficon_home);
        newsIcon = findViewById(R.id.ficon_news);
        fuliIcon = findViewById(R.id.ficon_fuli);
        userIcon = findViewById(R.id.ficon_user);

        homeTxt = findViewById(R.id.ftxt_home);
        newsTxt = findViewById(R.id.ftxt_news);
        fuliTxt = findViewById(R.id.ftxt_fuli);
        userTxt = findViewById(R.id.ftxt_user);

        // Each layout selects a fixed position: home 0, news 1, fuli 2, user 3.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedFragment(0);
            }
        });
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedFragment(1);
            }
        });
        fuliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedFragment(2);
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedFragment(3);
            }
        });
    }

    /**
     * Highlights one tab and shows its fragment, creating the fragment on first use; each position
     * other than 0, 1 and 2 falls to the user tab.
     */
    public void setSelectedFragment(int position) {
        // Re-tapping the current tab does nothing, which avoids an empty transaction and a
        // redundant icon reset.
        if(position == nowPositon){
            return;
        }

        // All four icons and labels return to the unselected state first, so that only the chosen
        // tab is highlighted afterwards.
        resetBottomItemIcon();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every fragment that already exists is hidden before the chosen one is shown or added, so
        // only one is visible after commit.
        hideFragments(transaction);
        switch (position) {
            case 0:
                homeIcon.setImageResource(R.drawable.ficon1c);
                homeTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                // A fragment is created and added only when none exists yet, and is tagged with
                // its position so that onCreate can recover it by that tag after recreation.
                if (fragment0 == null) {
                    fragment0 = HomeFragment.newInstance();
                    transaction.add(R.id.content, fragment0, "0");
                } else {
                    transaction.show(fragment0);
                }
                break;
            case 1:
                newsIcon.setImageResource(R.drawable.ficon2c);
                newsTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                if (fragment1 == null) {
                    fragment1 = ChuangFragment.newInstance();
                    transaction.add(R.id.content, fragment1, "1");
                } else {
                    transaction.show(fragment1);
                }
                break;
            case 2:
                fuliIcon.setImageResource(R.drawable.ficon3c);
                fuliTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                if (fragment2 == null) {
                    fragment2 = FuliFragment.newInstance();
                    transaction.add(R.id.content, fragment2, "2");
                } else {
                    transaction.show(fragment2);
                }
                break;
            default:
                userIcon.setImageResource(R.drawable.ficon4c);
                userTxt.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                if (fragment3 == null) {
                    fragment3 = UserFragment.newInstance();
                    transaction.add(R.id.content, fragment3, "3");
                } else {
                    transaction.show(fragment3);
                }
                break;
        }
        transaction.commit();
        // Updated after commit, so a later call with the same position returns early.
        nowPositon = position;

    }
    /**
     * Null checks skip fragments that have not been created yet, because hiding a null fragment
     * would fail.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragment0 != null) {
            transaction.hide(fragment0);
        }
        if (fragment1 != null) {
            transaction.hide(fragment1);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }

    }

    private void resetBottomItemIcon(){
        homeIcon.setImageResource(R.drawable.ficon1);
        newsIcon.setImageResource(R.drawable.ficon2);
        fuliIcon.setImageResource(R.drawable.ficon3);
        userIcon.setImageResource(R.drawable.ficon4);

        homeTxt.setTextColor(mContext.getResources().getColor(R.color.colorBottom));
        newsTxt.setTextColor(mContext.getResources().getColor(R.color.colorBottom));
        fuliTxt.setTextColor(mContext.getResources().getColor(R.color.colorBottom));
        userTxt.setTextColor(mContext.getResources().getColor(R.color.colorBottom));
    }

    /**
     * Makes the status bar transparent and lets content draw beneath it; phoneType 1 leaves the
     * light status bar flag off, and any other value adds it.
     */
    public void setTranslucent(Activity activity, int phoneType) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the translucent flag is cleared and replaced by a fully
                // transparent status bar color, which only takes effect with
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (phoneType == 1) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // On KitKat, below Lollipop, the only option is to OR the translucent status flag
                // into the existing window flags; versions older than KitKat are left unchanged.
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
                window.setAttributes(localLayoutParams);
            }
        }
    }

    private TTAdReward ttAdReward;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread delivers
     * the network callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shows a loading dialog, asks "abill/getpos" for the exit reward ad position, then builds and
     * shows the ad on the main thread; on failure the loading dialog is dismissed and the error
     * text is shown.
     */
    private void getRewardAdPosData(){
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> param = new HashMap<>();
        param.put("id", AdsUtils.EXIT_REWARD);
        HttpAdUtils.post("abill/getpos", param, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> result = CommonUtils.getMap(data);
                // A status other than "1" is treated as a failure and routed through onError with
                // the server's msg.
                if (result.get("status").toString().equals("1")) {
                    Map<String,Object> map = CommonUtils.getMap(result.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ttAdReward = new TTAdReward(mContext,map);
                            ttAdReward.setForceLoad(true).loadRewardAd()
                                    .setOnRewardListener(new TTAdReward.OnRewardListener() {
                                        @Override
                                        public void onShow() {
                                            // The loading dialog stays up until the ad actually
                                            // shows, or until onError dismisses it.
                                            LoadingDialog.getInstance(mContext).dismiss();
                                        }

                                        @Override
                                        public void onReward() {
                                            // addCoin fills the coin field asynchronously, so
                                            // onClose sees the amount only if the server has
                                            // answered by the time the ad closes.
                                            addCoin();
                                        }

                                        @Override
                                        public void onClose() {
                                            // When the award has not arrived, coin is still 0 and
                                            // no dialog appears. For example, coin 50 gives a
                                            // message of 50 and a setCoin value of 100.
                                            if(coin > 0) {
                                                new CoinDialog(mContext)
                                                        .setAdId(AdsUtils.DIALOG_COIN_NATIVE)
                                                        .setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                                                        .setCoin(coin * 2)
                                                        .setTitle("\u91d1\u5e01\u5956\u52b1")
                                                        .setMessage(String.valueOf(coin))
                                                        .show();
                                                // Reset so that a later close, or another exit ad,
                                                // does not show the same award again.
                                                coin = 0;
                                            }
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    // Reuses the error path so the loading dialog is dismissed and the server
                    // message is shown.
                    onError(result.get("msg").toString());
                }
            }

            @Override
            public void onError(final String error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mContext is null once onDestroy has run, and the dialog must not be
                        // shown for a destroyed activity.
                        if (mContext == null) return;
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, error, 2000);
                    }
                });
            }
        });
    }

    /**
     * Written by addCoin's network callback and read and reset by the reward ad's onClose.
     */
    private int coin = 0;
    /**
     * Sends the saved userToken, or "" when none is saved, to "user/addcoin"; only a status of "1"
     * updates coin, and errors leave it unchanged.
     */
    private void addCoin(){
        Map<String,Object> param = new HashMap<>();
        param.put("userToken",SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("user/addcoin", param,  new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> result = CommonUtils.getMap(data);
                if(result.get("status").toString().equals("1")){
                    Map<String,Object> map = CommonUtils.getMap(result.get("data").toString());
                    coin = Integer.parseInt(map.get("coin").toString());
                }
            }

            @Override
            public void onError(String msg) {

            }

        });
    }

    /**
     * Reads the cached "Config" map and starts a forced, MD5-checked update when its app_version
     * is higher than the installed version code.
     */
    private void checkUpGrade() {
        String config = aCache.getAsString("Config");
        Map<String, Object> data = CommonUtils.getMap(config);

        String androidPath;
        String androidTip;
        int versionCode = AppUtils.getVersionCode(mContext);
        int newVersionCode = 0;
        // String.valueOf turns a missing key into the text "null", which the check below treats as
        // version 0, so no update is offered.
        String newVersion = String.valueOf(data.get("app_version"));
        if (newVersion != null && !newVersion.equals("null")){
            newVersionCode =  Integer.parseInt(newVersion);
        }
        // Example: installed code 12 and app_version "13" start the update, while "12" or "11" do
        // not; a non-numeric app_version makes parseInt throw.
        if (newVersionCode > versionCode) {
            L.e("download " + data.get("android_path"));
            androidPath = String.valueOf(data.get("android_path"));
            androidTip = String.valueOf(data.get("android_tip"));
            final UpdateConfig updateConfig = new UpdateConfig();
            updateConfig.setCheckWifi(true);
            updateConfig.setNeedCheckMd5(true);
            updateConfig.setForce(true);
            UiConfig uiConfig = new UiConfig();
            uiConfig.setUiType("PLENTIFUL");

            // The MD5 and download listeners all return immediately, so progress and failures are
            // left entirely to UpdateAppUtils.
            UpdateAppUtils
                    .getInstance()
                    .apkUrl(androidPath)
                    .updateTitle("\u53d1\u73b0\u65b0\u7248\u672c")
                    .updateContent(androidTip)
                    .uiConfig(uiConfig)
                    .updateConfig(updateConfig)
                    .setMd5CheckResultListener(new Md5CheckResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            return;
                        }
                    })
                    .setUpdateDownloadListener(new UpdateDownloadListener() {
                        @Override
                        public void onStart() {
                            return;
                        }

                        @Override
                        public void onDownload(int progress) {
                            return;
                        }

                        @Override
                        public void onFinish() {
                            return;
                        }

                        @Override
                        public void onError(Throwable e) {
                            return;
                        }

                    })
                    .update();
        }
    }

}
