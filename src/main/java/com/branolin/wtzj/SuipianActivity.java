/*
 * Runs a countdown activity screen. It loads the user's record from suipian/detail into data, the
 * task counters from suipian/getlog into viewData, and a list of scrolling messages from
 * suipian/convertlist. From these it draws a banner, a three-by-three grid built from fraglist, a
 * five-digit wanneng counter and four task rows whose buttons claim items through getSuipian.
 * Rewarded ads fetched through HttpAdUtils credit coins or wanneng through addCoin and addWanneng.
 * Network callbacks pass their results to the main thread through mHandler, and most of those
 * posted blocks return early once onDestroy has cleared mContext. A background thread, started
 * after the first detail load, ticks timeHandler once a second to count down the end time.
 */
package com.branolin.wtzj;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.CommonDialog;
import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.LoadingDialog;
import com.branolin.wtzj.components.NiceImageView;
import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.components.SuipianBaoxiangDialog;
import com.branolin.wtzj.components.SuipianDialog;
import com.branolin.wtzj.components.SuipianEndDialog;
import com.branolin.wtzj.components.VerticalScrollTextView;
import com.branolin.wtzj.components.WannengDialog;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.EventBusUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.NetDataUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;
import com.google.android.material.appbar.AppBarLayout;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself with EventBus in onCreate and unregisters in onDestroy, so onEvent only
 * receives events between those two calls.
 */
public class SuipianActivity extends BaseActivity {
    /**
     * Set to this in onCreate and set to null in onDestroy. Posted callbacks test it for null so
     * they skip UI work after the activity is destroyed.
     */
    private Context mContext;
    private HeaderBarView headerBarView;
    private TTAdReward ttAdReward;
    /**
     * Bound to the main looper. HTTP callbacks post through it so that view updates run on the
     * main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ACache aCache;
    private Bundle bundle;
    /**
     * Detail map from suipian/detail. The code reads title, can_hecheng, day, hour, minute,
     * second, banner, wanneng, fraglist, fcount, suipian_id, id and friend_wanneng from it. Each
     * successful load replaces the whole map; it is empty until the first load.
     */
    private Map<String, Object> data = new HashMap<>();
    /**
     * Parsed again from the cached Config string on every initData. Only suipian_info is read, for
     * the rules dialog.
     */
    private Map<String, Object> configData = new HashMap<>();
    /**
     * Task counters from suipian/getlog: share, video, signin and yao. updateView parses each one
     * as an int.
     */
    private Map<String, Object> viewData = new HashMap<>();
    private TextView timeDown, timeOver, btnHecheng, txtHecheng, txtShareTitle, txtShareTip, btnShare1, btnShare2, txtVideoTitle, txtVideoTip, btnVideo1, btnVideo2, txtSigninTitle, txtSigninTip, btnSignin1, btnSignin2, txtYaoTitle, txtYaoTip, btnYao1, btnYao2;
    private TextView txtD1, txtD2, txtD3, txtD4, txtD5;
    private LinearLayout itemLine1, itemLine2, itemLine3;
    /**
     * Created in onCreate on the main thread and set to null in onDestroy. Only the ticker thread
     * sends messages to it.
     */
    private Handler timeHandler;
    private ImageView imgChongdian, imgBanner, imgMen, imgGao, imgWa;
    private VerticalScrollTextView verticalScrollTxt;
    /**
     * Last coin amount returned by user/addcoin. It is never reset here, so a later video ad's
     * close handler sees the previous amount until a new response arrives.
     */
    private int coin = 0;
    /**
     * Last value returned by suipian/addwanneng. A value of 100 or more makes the charge ad's
     * close handler open WannengDialog instead of the progress message.
     */
    private float wanneng = 0;
    /**
     * Set in onPause while the IsSharingWeixin preference is true. onResume consumes it, so the
     * share credit is requested at most once per pause and resume pair.
     */
    private boolean shareFlag = false;
    /**
     * Re-entry guard for the tap animation on imgWa. While it is true, further taps are ignored
     * until the animation ends.
     */
    private boolean waFlag = false;

    /**
     * Countdown fields. These defaults are always overwritten from the detail before startRun
     * begins ticking, so the visible countdown never starts from them.
     */
    private long mDay = 2; //天
    private long mHour = 59; //小时
    private long mMin = 59;  //分钟
    private long mSecond = 59;//秒
    /**
     * Loop condition of the ticker thread. onDestroy clears it, and the loop stops after its
     * current one-second sleep.
     */
    private boolean isRun = true;
    /**
     * Ensures startRun is called only once, however many times the detail is reloaded.
     */
    private boolean timeStarted;

    /**
     * The order of steps matters. The extras are read before initView uses them, the views are
     * bound before initData's callbacks write to them, and EventBus is registered before any load
     * that might post events.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        aCache = ACache.get(this);
        bundle = this.getIntent().getExtras();
        setContentView(R.layout.activity_suipian);
        DisplayMetricsUtils.setTranslucent(this);
        // The app bar is padded by the status bar height so that its header sits below the status
        // bar.
        int statusBarHeight = DisplayMetricsUtils.getStatusHeight(this);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setPadding(0, statusBarHeight, 0, 0);

        headerBarView = findViewById(R.id.appbar_header);
        headerBarView.setRightIconVisable(View.GONE);
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick() {
            @Override
            public void leftClick(View view) {
                finish();
            }

            @Override
            public void rightClick(View view) {
                final CommonDialog commonDialog = new CommonDialog(mContext);
                // configData must already contain suipian_info when the user taps. It is filled
                // from the cache in initData, which runs during onCreate.
                commonDialog.setSingle(true).setTitle("规则").setMessage(configData.get("suipian_info").toString()).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        commonDialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        commonDialog.dismiss();
                    }
                }).show();
            }
        });

        // Created without a looper argument on the main thread, so it uses the main looper and may
        // touch timeDown. Each what == 1 message moves the countdown back one second.
        timeHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    computeTime();
                    // The fields are joined without zero padding. For example, 1 day, 2 hours, 5
                    // minutes and 9 seconds shows as 1天2:5:9 followed by the suffix.
                    timeDown.setText(mDay + "天" + mHour + ":" + mMin + ":" + mSecond + "后结束活动");
                    // The text is hidden only when all four fields are exactly zero at the same
                    // time.
                    if (mDay == 0 && mHour == 0 && mMin == 0 && mSecond == 0) {
                        timeDown.setVisibility(View.GONE);
                    }
                }
            }
        };

        EventBusUtils.register(this);
        initView();
        initData();
        getViewData();
        initClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The credit fires only when onPause saw the IsSharingWeixin preference set and the
        // preference is still set now. Clearing shareFlag first prevents a second credit on a
        // later resume.
        if ((Boolean) SharedPreferencesUtils.get(mContext, "IsSharingWeixin", false) && this.shareFlag) {
            this.shareFlag = false;
            CommonUtils.addShareCoinByWeixin(mContext, mHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only arms shareFlag; onResume performs the credit.
        if((Boolean) SharedPreferencesUtils.get(mContext, "IsSharingWeixin", false)){
            this.shareFlag = true;
        }
    }

    /**
     * Uses EventBus's default posting mode, so the handler runs on whichever thread posted the
     * event. A suipian event reloads both the detail and the task counters.
     */
    @Subscribe
    public void onEvent(EventBusResult event) {
        L.e("suipian:" + event.getType());
        if (event.getType().equals("suipian")) {
            initData();
            getViewData();
        }

        if (event.getType().equals("ShareWeixinActivitySuipian")) {
            // The event message must be a decimal integer string, or parseInt throws. A positive
            // amount shows the coin dialog; zero or less shows the daily-limit notice. The ShareQQ
            // branch below behaves the same way.
            int coin = Integer.parseInt(event.getMsg());
            if (coin > 0) {
                new InfoCoinDialog(mContext).setTitle("分享成功").setMessage(String.valueOf(coin)).show();
            } else {
                new InfoDialog(mContext).setTitle("分享成功").setMessage("今日分享已达上限，明天再来分享吧！").show();
            }
        }
        if (event.getType().equals("ShareQQ")) {
            int coin = Integer.parseInt(event.getMsg());
            if (coin > 0) {
                new InfoCoinDialog(mContext).setTitle("分享成功").setMessage(String.valueOf(coin)).show();
            } else {
                new InfoDialog(mContext).setTitle("分享成功").setMessage("今日分享已达上限，明天再来分享吧！").show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isRun is cleared so the ticker thread ends, and mContext is nulled so pending posted
        // callbacks return early.
        isRun = false;
        mContext = null;
        aCache = null;
        bundle = null;
        timeHandler = null;
        EventBusUtils.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ / QZone share request codes
        if (requestCode == 10103 ||
                requestCode == 10104 ||
                requestCode == 11103) {
            // The Tencent SDK routes the share result to this listener. Only onComplete credits
            // coins, through CommonUtils.addShareCoinByQQ; error and cancel do nothing.
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    CommonUtils.addShareCoinByQQ(mContext, mHandler);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void initView() {
        timeDown = findViewById(R.id.timeDown);
        timeOver = findViewById(R.id.timeOver);
        itemLine1 = findViewById(R.id.itemLine1);
        itemLine2 = findViewById(R.id.itemLine2);
        itemLine3 = findViewById(R.id.itemLine3);
        btnHecheng = findViewById(R.id.btnHecheng);
        txtHecheng = findViewById(R.id.txtHecheng);
        imgChongdian = findViewById(R.id.imgChongdian);
        imgBanner = findViewById(R.id.imgBanner);
        txtShareTitle = findViewById(R.id.txtShareTitle);
        txtShareTip = findViewById(R.id.txtShareTip);
        btnShare1 = findViewById(R.id.btnShare1);
        btnShare2 = findViewById(R.id.btnShare2);
        txtVideoTitle = findViewById(R.id.txtVideoTitle);
        txtVideoTip = findViewById(R.id.txtVideoTip);
        btnVideo1 = findViewById(R.id.btnVideo1);
        btnVideo2 = findViewById(R.id.btnVideo2);
        txtSigninTitle = findViewById(R.id.txtSigninTitle);
        txtSigninTip = findViewById(R.id.txtSigninTip);
        btnSignin1 = findViewById(R.id.btnSignin1);
        btnSignin2 = findViewById(R.id.btnSignin2);
        txtYaoTitle = findViewById(R.id.txtYaoTitle);
        txtYaoTip = findViewById(R.id.txtYaoTip);
        btnYao1 = findViewById(R.id.btnYao1);
        btnYao2 = findViewById(R.id.btnYao2);

        txtD1 = findViewById(R.id.txtD1);
        txtD2 = findViewById(R.id.txtD2);
        txtD3 = findViewById(R.id.txtD3);
        txtD4 = findViewById(R.id.txtD4);
        txtD5 = findViewById(R.id.txtD5);

        imgMen = findViewById(R.id.imgMen);
        imgGao = findViewById(R.id.imgGao);
        imgWa = findViewById(R.id.imgWa);

        verticalScrollTxt = findViewById(R.id.verticalScrollTxt);

        // When extras are present, the key extra must also be present, because it is compared
        // before use. A non-empty key is parsed as an int index and shown at once in a
        // SuipianDialog with the title extra.
        if (bundle != null) {
            String index = bundle.getString("key");
            bundle.getString("info");
            String title = bundle.getString("title");
            if (!index.equals("")) {
                new SuipianDialog(mContext, (Activity) mContext).setSpIndex(Integer.parseInt(index)).setMessage(title).show();
            }
        }
    }

    private void initData() {
        // The Config cache entry is read again on every reload, so rule text changes in the cache
        // reach the next rules dialog.
        configData = CommonUtils.getMap(aCache.getAsString("Config"));
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/detail", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {
                L.e(result);
                Map<String, Object> resultMap = CommonUtils.getMap(result);
                // Status 1 fills the screen, status 2 shows the expired notice, and any other
                // status opens SuipianGiftActivity. The status key must be present, or toString
                // throws.
                if (resultMap.get("status").toString().equals("1")) {
                    // Assigned on the callback thread before the runnable is posted, so the
                    // runnable and later click handlers read the new map.
                    data = CommonUtils.getMap(resultMap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            btnHecheng.setText("合成" + data.get("title").toString());
                            txtHecheng.setText("集满2套卡可合成《" + data.get("title").toString() + "》");
                            // Only can_hecheng equal to "1" restyles the button and attaches the
                            // confirm dialog. Otherwise this method sets no listener and leaves
                            // the layout's styling.
                            if (data.get("can_hecheng").toString().equals("1")) {
                                btnHecheng.setBackgroundResource(R.drawable.btn_fuli_bg2);
                                btnHecheng.setTextColor(getResources().getColor(R.color.colorWhite));
                                btnHecheng.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final InfoDialog infoDialog = new InfoDialog(mContext);
                                        infoDialog.setTitle("合成提示").setMessage("恭喜您收集完所有碎片，请联系平台客服领取奖励").setOnClickBottomListener(new InfoDialog.OnClickBottomListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // addHecheng sends the request and ignores the
                                                // response; the dialog closes right away.
                                                addHecheng();
                                                infoDialog.dismiss();
                                            }

                                            @Override
                                            public void onNegtiveClick() {
                                                infoDialog.dismiss();
                                            }
                                        }).show();
                                    }
                                });
                            }

                            // A reload resets the countdown to the server's values while the
                            // already-running ticker keeps decrementing them.
                            mDay = Integer.parseInt(data.get("day").toString());
                            mHour = Integer.parseInt(data.get("hour").toString());
                            mMin = Integer.parseInt(data.get("minute").toString());
                            mSecond = Integer.parseInt(data.get("second").toString());

                            // The banner is loaded only for a non-empty URL string, so an empty
                            // value leaves imgBanner as the layout set it.
                            if (!data.get("banner").toString().equals("")) {
                                Glide.with(mContext).load(data.get("banner").toString()).into(imgBanner);
                            }

                            // The value times 100 is split into five decimal digits. For example,
                            // 56.7 gives w = 5670, and the boxes show 0, 5, 6, 7, 0, meaning two
                            // implied decimal places with leading zeros.
                            float wfloat = Float.parseFloat(data.get("wanneng").toString());
                            int w = (int) (wfloat * 100);
                            txtD1.setText("" + w / 10000);
                            txtD2.setText("" + w % 10000 / 1000);
                            txtD3.setText("" + w % 1000 / 100);
                            txtD4.setText("" + w % 100 / 10);
                            txtD5.setText("" + w % 10);

                            // The grid reads data's fcount, which is why data is assigned before
                            // this runnable runs.
                            initSuipian(data.get("fraglist").toString());
                            // Starts the one-second ticker that drives computeTime, once: a reload only resets its values.
                            if (!timeStarted) {
                                timeStarted = true;
                                startRun();
                            }
                        }
                    });
                } else if (resultMap.get("status").toString().equals("2")) {
                    // Status 2 shows a single-button notice. Its confirm opens SuipianGiftActivity
                    // and finishes this screen; the negative callback does nothing.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            final CommonDialog commonDialog = new CommonDialog(mContext);
                            commonDialog.setTitle("温馨提示").setMessage("您当前参与活动已过期，请重新选择奖品！").setSingle(true).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    startActivity(new Intent(mContext, SuipianGiftActivity.class));
                                    commonDialog.dismiss();
                                    // finish runs after the gift screen starts, so going back from
                                    // it does not return here.
                                    finish();
                                }

                                @Override
                                public void onNegtiveClick() {
                                }
                            }).show();
                        }
                    });
                } else {
                    // Any other status opens the gift screen but does not finish this activity.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            startActivity(new Intent(mContext, SuipianGiftActivity.class));
                        }
                    });
                }
            }
        });
        // Called when the detail request is sent, not when it completes, so the message list is
        // fetched again on every reload.
        initConvertList();
    }

    private void getViewData() {
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/getlog", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {
                L.e(result);
                Map<String, Object> resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    viewData = CommonUtils.getMap(resultMap.get("data").toString());
                    // The block runs 500 ms later on the main thread and then redraws the four
                    // task rows from viewData.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            updateView();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Needs viewData to hold share, video, signin and yao as integers. getSuipian calls it again
     * after a claim without fetching viewData again, so the cache flags and the local signin value
     * set by the claim listeners are what grey out claimed buttons.
     */
    private void updateView() {
        int share = Integer.parseInt(viewData.get("share").toString());
        if (share < 3) {
            // While the count is below the limit of 3, the cache flag is reset to "0" so the claim
            // button will be active once the limit is reached.
            aCache.put("SuipianShare", "0");
            btnShare1.setVisibility(View.VISIBLE);
            btnShare2.setVisibility(View.GONE);
            txtShareTitle.setText("分享应用(" + share + "/3)");
            btnShare1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareDialog(mContext).setRecourse("ShareWeixinActivitySuipian").show();
                }
            });
        } else {
            txtShareTitle.setText("分享应用(3/3)");
            btnShare1.setVisibility(View.GONE);
            btnShare2.setVisibility(View.VISIBLE);
            // "0" means the claim is still open. After a tap stores "1", the next redraw greys the
            // button.
            if (aCache.getAsString("SuipianShare") != null && aCache.getAsString("SuipianShare").equals("0")) {
                btnShare2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored before the request, so the redraw inside getSuipian
                        // already sees the claim as used.
                        aCache.put("SuipianShare", "1");
                        getSuipian("5");
                    }
                });
            } else {
                btnShare2.setBackgroundResource(R.drawable.btn_fuli_bg3);
            }
        }

        int video = Integer.parseInt(viewData.get("video").toString());
        // Same pattern as sharing, with a limit of 2. Below it, the button starts a rewarded
        // video; at the limit, it claims once with sfid 4.
        if (video < 2) {
            aCache.put("SuipianVideo", "0");
            btnVideo1.setVisibility(View.VISIBLE);
            btnVideo2.setVisibility(View.GONE);
            txtVideoTitle.setText("看视频(" + video + "/2)");
            btnVideo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRewardAdPosData();
                }
            });
        } else {
            txtVideoTitle.setText("看视频(2/2)");
            btnVideo1.setVisibility(View.GONE);
            btnVideo2.setVisibility(View.VISIBLE);
            if (aCache.getAsString("SuipianVideo") != null && aCache.getAsString("SuipianVideo").equals("0")) {
                btnVideo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aCache.put("SuipianVideo", "1");
                        getSuipian("4");
                    }
                });
            } else {
                btnVideo2.setBackgroundResource(R.drawable.btn_fuli_bg3);
            }
        }

        int signin = Integer.parseInt(viewData.get("signin").toString());
        // signin 0 opens the sign-in dialog, 1 lets the user claim with sfid 8, and any other
        // value greys the button.
        if (signin == 0) {
            btnSignin1.setVisibility(View.VISIBLE);
            btnSignin2.setVisibility(View.GONE);
            btnSignin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SigninDialog(mContext).show();
                }
            });
        } else {
            btnSignin1.setVisibility(View.GONE);
            btnSignin2.setVisibility(View.VISIBLE);
            if (signin == 1) {
                L.e("suipian signin " + signin);
                btnSignin2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value 2 is stored both through NetDataUtils and in viewData before
                        // the request, so the redraw inside getSuipian greys the button.
                        NetDataUtils.setSuipian(mContext, "signin", "2");
                        viewData.put("signin", 2);
                        getSuipian("8");
                    }
                });
            } else {
                btnSignin2.setBackgroundResource(R.drawable.btn_fuli_bg3);
            }
        }

        int yao = Integer.parseInt(viewData.get("yao").toString());
        // The invite limit is 20. At the limit, the claim state comes from friend_wanneng in the
        // detail data, not from viewData. A value of 0 means not yet claimed; without a detail
        // (none loaded) the button is greyed.
        if (yao < 20) {
            L.e("suipian yao " + signin);
            btnYao1.setVisibility(View.VISIBLE);
            btnYao2.setVisibility(View.GONE);
            txtYaoTitle.setText("邀请好友(" + yao + "/20)");
            btnYao1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareDialog(mContext).setRecourse("ShareWeixinActivitySuipian").show();
                }
            });
        } else {
            txtYaoTitle.setText("邀请好友(20/20)");
            btnYao1.setVisibility(View.GONE);
            btnYao2.setVisibility(View.VISIBLE);
            if (data.get("friend_wanneng") != null && Integer.parseInt(data.get("friend_wanneng").toString()) == 0) {
                btnYao2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires suipian_id in data. Opens WannengDialog with type user and ad
                        // id 36.
                        new WannengDialog(mContext).setSuipianId(data.get("suipian_id").toString()).setTypeBy("user").setAdId("36").show();
                    }
                });
            } else {
                btnYao2.setBackgroundResource(R.drawable.btn_fuli_bg3);
            }
        }

    }

    public void initClick() {
        // Confirming the end dialog sends endSuipian without waiting for it, then opens the gift
        // screen and finishes.
        timeOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SuipianEndDialog suipianEndDialog = new SuipianEndDialog(mContext, (Activity) mContext);
                suipianEndDialog.setOnClickBottomListener(new SuipianEndDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        endSuipian();
                        suipianEndDialog.dismiss();
                        startActivity(new Intent(mContext, SuipianGiftActivity.class));
                        finish();
                    }

                    @Override
                    public void onNegtiveClick() {
                        suipianEndDialog.dismiss();
                    }
                }).show();
            }
        });

        imgChongdian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRewardAdPosDataWanneng();
            }
        });

        imgWa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the animation starts, so quick repeated taps cannot stack
                // animations.
                if (waFlag) return;
                waFlag = true;
                // The pivot is the bottom-right corner of imgGao's measured bounds, so the
                // rotation swings around that corner.
                imgGao.setPivotX(imgGao.getMeasuredWidth());
                imgGao.setPivotY(imgGao.getMeasuredHeight());
                // With 600 ms per run, RESTART mode and a repeat count of 2, the swing plays three
                // times, about 1800 ms, each time starting again from 0 degrees.
                ObjectAnimator oa = ObjectAnimator.ofFloat(imgGao, "rotation", 0f, -110f);
                oa.setDuration(600);
                oa.setRepeatMode(ValueAnimator.RESTART);
                oa.setRepeatCount(2);
                oa.start();
                // The listener is attached after start but still receives onAnimationEnd, because
                // the end arrives on a later animation frame.
                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        imgGao.setRotation(0);
                        imgMen.setVisibility(View.GONE);
                        final SuipianBaoxiangDialog suipianBaoxiangDialog = new SuipianBaoxiangDialog(mContext);
                        // String.valueOf passes "null" when suipian_id is missing, rather than
                        // throwing as toString would.
                        suipianBaoxiangDialog.setSuipianId(String.valueOf(data.get("suipian_id"))).setOnClickBottomListener(new SuipianBaoxiangDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                suipianBaoxiangDialog.dismiss();
                            }
                        }).show();
                        // The flag is cleared once the dialog is shown, and imgMen reappears 500
                        // ms later.
                        waFlag = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgMen.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                });
            }
        });
    }

    private void initConvertList() {
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/convertlist", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {
                Map<String, Object> resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    final List datalist = CommonUtils.getList(resultMap.get("data").toString());
                    if (datalist.size() > 0) {
                        // A delay of zero posts to the main thread; this block does not check
                        // mContext.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < datalist.size(); i++) {
                                    // Each list entry must be a map with an info key, and that
                                    // value becomes one line of the scrolling text.
                                    list.add(((Map<String, Object>) datalist.get(i)).get("info").toString());
                                }
                                // The scroller uses 14-unit white text, a 500 ms scroll animation
                                // and a 10-second pause on each line.
                                verticalScrollTxt.setTextStyle(14, 0, Color.WHITE);
                                verticalScrollTxt.setAnimTime(500L);
                                verticalScrollTxt.setTextStillTime(10000L);
                                verticalScrollTxt.setTextList(list);
                                verticalScrollTxt.startAutoScroll();
                            }
                        }, 0);
                    }
                }
            }
        });
    }

    private void initSuipian(String flist) {
        // All three rows are cleared first, so a reload replaces the grid instead of adding to it.
        itemLine1.removeAllViews();
        itemLine2.removeAllViews();
        itemLine3.removeAllViews();
        // fmap must contain the keys f1 to f9. Rows one, two and three hold items 1 to 3, 4 to 6
        // and 7 to 9.
        Map<String, Object> fmap = CommonUtils.getMap(flist);
        //第一行
        for (int i = 1; i <= 3; i++) {
            // Each item is given weight 1 and a 3 dp margin on each side, so three items split a
            // row evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3));
            View view = LayoutInflater.from(this).inflate(R.layout.view_suipian_fragment_item, null);
            NiceImageView itemImg = view.findViewById(R.id.itemImg);
            // Counts above 2 are capped at 2 only for the image. For example, f5 = 4 loads
            // drawable suipian5_2, while the label still reads 4/fcount.
            int findex = Integer.parseInt(fmap.get("f" + i).toString());
            if (findex > 2) {
                findex = 2;
            }
            // The drawable is looked up by name at runtime. If no drawable has that name,
            // getIdentifier returns 0.
            itemImg.setImageResource(mContext.getResources().getIdentifier("suipian" + i + "_" + findex, "drawable", mContext.getPackageName()));
            TextView itemTxt = view.findViewById(R.id.itemTxt);
            // The label shows the raw count over data's fcount and is not capped.
            itemTxt.setText(fmap.get("f" + i).toString() + "/" + data.get("fcount").toString());
            view.setLayoutParams(params);
            itemLine1.addView(view);
        }
        //第二行
        for (int i = 4; i <= 6; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3));
            View view = LayoutInflater.from(this).inflate(R.layout.view_suipian_fragment_item, null);
            NiceImageView itemImg = view.findViewById(R.id.itemImg);
            int findex = Integer.parseInt(fmap.get("f" + i).toString());
            if (findex > 2) {
                findex = 2;
            }
            itemImg.setImageResource(mContext.getResources().getIdentifier("suipian" + i + "_" + findex, "drawable", mContext.getPackageName()));
            TextView itemTxt = view.findViewById(R.id.itemTxt);
            itemTxt.setText(fmap.get("f" + i).toString() + "/" + data.get("fcount").toString());
            view.setLayoutParams(params);
            itemLine2.addView(view);
        }
        //第三行
        for (int i = 7; i <= 9; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3), DisplayMetricsUtils.dip2px(mContext, 3));
            View view = LayoutInflater.from(this).inflate(R.layout.view_suipian_fragment_item, null);
            NiceImageView itemImg = view.findViewById(R.id.itemImg);
            int findex = Integer.parseInt(fmap.get("f" + i).toString());
            if (findex > 2) {
                findex = 2;
            }
            itemImg.setImageResource(mContext.getResources().getIdentifier("suipian" + i + "_" + findex, "drawable", mContext.getPackageName()));
            TextView itemTxt = view.findViewById(R.id.itemTxt);
            itemTxt.setText(fmap.get("f" + i).toString() + "/" + data.get("fcount").toString());
            view.setLayoutParams(params);
            itemLine3.addView(view);
        }
    }

    private void getSuipian(String sfid) {
        Map<String, Object> params = new HashMap<>();
        // The claim sends data's suipian_id, so the detail must have loaded. Callers in this class
        // pass sfid 5 for sharing, 4 for video and 8 for sign-in.
        params.put("id", data.get("suipian_id").toString());
        params.put("sfid", sfid);
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/addsuipian", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {
                Map<String, Object> resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    final Map<String, Object> suipian = CommonUtils.getMap(resultMap.get("data").toString());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            // Shows the granted item using the key index and title from the
                            // response, the same way an item passed in the extras is shown.
                            new SuipianDialog(mContext, (Activity) mContext).setSpIndex(Integer.parseInt(suipian.get("key").toString())).setMessage(suipian.get("title").toString()).show();
                            // Reloads the detail (and with it the message list), redraws the task
                            // rows from the current viewData, and records the step through
                            // NetDataUtils and an hyd event.
                            initData();
                            updateView();
                            NetDataUtils.setHyd(mContext, "suipian", "1");
                            EventBusUtils.post(new EventBusResult("hyd", ""));
                        }
                    }, 0);
                }
            }
        });
    }

    private void startRun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread and only sends messages, so all countdown changes
                // happen in timeHandler on the main thread.
                while (isRun) {
                    try {
                        // Sleeps before sending, so the first tick arrives one second after the
                        // thread starts.
                        Thread.sleep(1000);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        timeHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void computeTime() {
        // Borrows down the units one at a time. For example, 2 days 0:0:0 becomes 1 day 23:59:59:
        // the second goes to -1, then the minute, then the hour, and each wraps and borrows from
        // the next unit.
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                }
            }
        }
    }

    private void endSuipian() {
        Map<String, Object> params = new HashMap<>();
        // Sends data's id, not suipian_id, as the record identifier.
        params.put("id", data.get("id").toString());
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/endsuipian", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {
                // The four cache flags are reset on any successful response, without checking the
                // status field.
                aCache.put("SuipianShare", "0");
                aCache.put("SuipianVideo", "0");
                aCache.put("SuipianSignin", "0");
                aCache.put("SuipianYao", "0");
            }
        });
    }

    private void addHecheng() {
        Map<String, Object> params = new HashMap<>();
        // Also keyed by data's id. Both outcomes of the request are ignored.
        params.put("id", data.get("id").toString());
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/addhecheng", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {

            }
        });
    }

    private void getRewardAdPosData() {
        // The loading dialog is shown only while the activity is not finishing.
        if (!((Activity) mContext).isFinishing()) {
            LoadingDialog.getInstance(mContext).show();
        }
        Map<String, Object> params = new HashMap<>();
        // Asks the ad service for the position configured as SUIPIAN_VIDEO_REWARD.
        params.put("id", AdsUtils.SUIPIAN_VIDEO_REWARD);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onError(final String e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, e, 2000);
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                final Map<String, Object> resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    // This local map shadows the data field; it only configures the ad.
                    final Map<String, Object> data = CommonUtils.getMap(resultMap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            ttAdReward = new TTAdReward(mContext, data);
                            // The listener is attached through the chain before show, so onShow,
                            // onReward and onClose all reach this handler.
                            ttAdReward.setForceLoad(true).loadRewardAd().setOnRewardListener(new TTAdReward.OnRewardListener() {
                                @Override
                                public void onShow() {
                                    LoadingDialog.getInstance(mContext).dismiss();
                                }

                                @Override
                                public void onReward() {
                                    // addCoin is asynchronous; coin changes only when its response
                                    // arrives.
                                    addCoin();
                                }

                                @Override
                                public void onClose() {
                                    // Reads coin when the ad closes. The doubled-reward dialog and
                                    // the suipian reload event go out only when it is above zero.
                                    if (coin > 0) {
                                        //调用翻倍奖励弹窗
                                        new CoinDialog(mContext).setAdId(AdsUtils.DIALOG_COIN_NATIVE).setAdId2(AdsUtils.DIALOG_COIN_REWARD).setCoin(coin * 2).setTitle("金币奖励").setMessage(String.valueOf(coin)).show();
                                        EventBusUtils.post(new EventBusResult("suipian", ""));
                                    }
                                }
                            }).show();
                        }
                    });
                } else {
                    // A non-1 status goes through the same path as a network error: the loading
                    // dialog is dismissed and msg is shown for 2 seconds.
                    onError(resultMap.get("msg").toString());
                }
            }
        });
    }

    private void addCoin() {
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/addcoin", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {
                L.d(result);
                Map<String, Object> resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(resultMap.get("data").toString());
                    // Stores the credited amount for the close handler of the video ad and marks
                    // the video step through NetDataUtils.
                    coin = Integer.parseInt(data.get("coin").toString());
                    NetDataUtils.setSuipian(mContext, "video", "1");
                }
            }
        });
    }

    private void getRewardAdPosDataWanneng() {
        // Unlike the video ad, this shows the loading dialog without checking whether the activity
        // is finishing.
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> params = new HashMap<>();
        // Asks the ad service for the position configured as SUIPIAN_WANNENG_REWARD.
        params.put("id", AdsUtils.SUIPIAN_WANNENG_REWARD);
        HttpAdUtils.post("abill/getpos", params, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onError(final String e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, e, 2000);
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                final Map<String, Object> resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    final Map<String, Object> data = CommonUtils.getMap(resultMap.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            data.get("pos_id").toString();
                            ttAdReward = new TTAdReward(mContext, data);
                            ttAdReward.setForceLoad(true).loadRewardAd().setOnRewardListener(new TTAdReward.OnRewardListener() {
                                @Override
                                public void onShow() {
                                    LoadingDialog.getInstance(mContext).dismiss();
                                }

                                @Override
                                public void onReward() {
                                    // Sends the request that updates the wanneng field when its
                                    // response arrives.
                                    addWanneng();
                                }

                                @Override
                                public void onClose() {
                                    // At 100 or more, WannengDialog opens with the suipian_id from
                                    // the activity's data field; SuipianActivity.this is needed
                                    // because the local ad map shadows that field. Below 100, a
                                    // notice shows the total so far.
                                    if (wanneng >= 100) {
                                        //弹出万能弹窗
                                        new WannengDialog(mContext).setSuipianId(SuipianActivity.this.data.get("suipian_id").toString()).setTypeBy("wanneng").setAdId("36").show();
                                    } else {
                                        final CommonDialog commonDialog = new CommonDialog(mContext);
                                        commonDialog.setTitle("温馨提示").setMessage("恭喜您充电成功，已累计" + wanneng + "电量").setSingle(true).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                commonDialog.dismiss();
                                            }

                                            @Override
                                            public void onNegtiveClick() {
                                                commonDialog.dismiss();
                                            }
                                        }).show();
                                    }

                                    // Redraws the five digit boxes with the same times-100 split
                                    // used after loading the detail.
                                    int w = (int) (wanneng * 100);
                                    txtD1.setText("" + w / 10000);
                                    txtD2.setText("" + w % 10000 / 1000);
                                    txtD3.setText("" + w % 1000 / 100);
                                    txtD4.setText("" + w % 100 / 10);
                                    txtD5.setText("" + w % 10);
                                }
                            }).show();
                        }
                    });
                } else {
                    onError(resultMap.get("msg").toString());
                }
            }
        });
    }

    private void addWanneng() {
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/addwanneng", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSuccess(String result) {
                L.d(result);
                Map<String, Object> resultMap = CommonUtils.getMap(result);
                if (resultMap.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(resultMap.get("data").toString());
                    // Replaces the total with the server's value instead of adding to it.
                    wanneng = Float.parseFloat(data.get("wanneng").toString());
                }
            }
        });
    }

}
