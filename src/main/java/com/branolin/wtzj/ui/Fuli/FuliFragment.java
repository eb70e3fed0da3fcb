/*
 * Drives the welfare screen: it shows the user's coin and active counts, a tree of tappable balls
 * for daily tasks, a scrolling feed of recent conversions, server-driven ad banners and a pulsing
 * chest that plays a rewarded ad. Server replies arrive through HttpUtils or HttpAdUtils callbacks
 * and are applied by posting onto mHandler, which runs on the main looper. userData, hydData and
 * configData are shared by those callbacks and the click listeners, so a tap sees values only
 * after the matching request has succeeded. A finished task video posts an EventBus "hyd" event,
 * and that event reloads the task states and rebuilds the balls.
 */
package com.branolin.wtzj.ui.Fuli;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.branolin.wtzj.ExamIndexActivity;
import com.branolin.wtzj.R;
import com.branolin.wtzj.ShareActivity;
import com.branolin.wtzj.SuipianActivity;
import com.branolin.wtzj.SuipianGiftActivity;
import com.branolin.wtzj.WebActivity;
import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.CommonDialog;
import com.branolin.wtzj.components.EnergyTree;
import com.branolin.wtzj.components.InfoCoinDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.LoadingDialog;
import com.branolin.wtzj.components.NiceImageView;
import com.branolin.wtzj.components.ShareDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.components.VerticalScrollTextView;
import com.branolin.wtzj.model.BallModel;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.ttad.TTAdReward;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.ActivityUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment keeps its inflated root for its own lifetime. View setup and the first requests
 * therefore run once per instance, while onStart and onHiddenChanged refresh the data.
 */
public class FuliFragment extends Fragment {
    private View root;
    private Context mContext;
    /**
     * Bound to the main looper. Every network callback posts its view work here, so widgets are
     * touched on the UI thread whatever thread the callback runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Container for the task balls; initWaterFlake clears it and refills it from hydData.
     */
    private EnergyTree mWaterFlake;

    //金币活跃显示
    private TextView txtCoin;
    private TextView txtHyd;
    private TextView txtHyd2;

    private TextView txtShuoming;
    private TextView txtDuihuan;
    private ImageView imgXiangzi;
    private NiceImageView imgBtn1;
    private NiceImageView imgBtn2;
    private NiceImageView imgBtn3;
    private VerticalScrollTextView verticalScrollTxt;
    private LinearLayout adLinearLayout;

    private ACache aCache;
    /**
     * Parsed from the "Config" string in ACache by initData; the rules dialog reads its
     * "convert_info" entry.
     */
    private Map<String, Object> configData = new HashMap<>();
    /**
     * Last successful user/info payload. Its "coin" and "active" keys feed the counters and the
     * conversion button.
     */
    private Map<String, Object> userData = new HashMap<>();
    /**
     * Per-task state map from user/gethyd, keyed signin, share, suipian, exam and video1 to
     * video4. Each value decides which kind of ball, if any, is drawn for that task.
     */
    private Map<String, Object> hydData = new HashMap<>();
    /**
     * Shared by both ad flows and replaced on each load. addCoin and addCoin2 report grantSent and
     * grantDone to whichever instance was created last.
     */
    private TTAdReward ttAdReward;
    /**
     * Amount granted by the chest ad. It is reset to 0 before each load, so a close without a
     * granted reward shows no dialog.
     */
    private int coin = 0;
    /**
     * Same role as coin for the task video balls. It is kept separate so the two ad flows do not
     * overwrite each other's amount.
     */
    private int coin2 = 0;

    public FuliFragment() {
    }

    /**
     * Builds the fragment with an empty arguments bundle; nothing in this class reads from it.
     */
    public static FuliFragment newInstance() {
        Bundle bundle = new Bundle();
        FuliFragment fragment = new FuliFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained: a recreated activity gets a new instance, so mContext and the cached root
        // view never outlive their activity.
        setRetainInstance(false);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates. Later calls return the cached root with its listeners, its
        // running animator and the data already loaded.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_fuli, container, false);
            mContext = getContext();
            // aCache must exist before initData, which reads the cached config from it. initView
            // must run before the other init calls because their callbacks write into the views it
            // looks up.
            aCache = ACache.get(mContext);
            initView();
            initData();
            initAdList();
            initEvent();
        }
        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the counters each time the fragment starts, then registers for the "hyd"
        // refresh and the share-result events.
        initInfo();
        //注册
        EventBusUtils.register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onStart and onHiddenChanged, so unregistering here ends event
        // delivery once the fragment is destroyed.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the counters and task balls are reloaded and events
        // are received again. While it is hidden it is unregistered, so a "hyd" event posted in
        // that time does not rebuild the balls.
        if (!hidden) {
            L.e("FF1");
            initInfo();
            initHyd();
            //注册
            EventBusUtils.register(this);
        } else {
            //不在最前端界面显示

            //取消
            EventBusUtils.unregister(this);
        }
    }

    @Subscribe
    public void onEvent(EventBusResult result) {
        // getRewardAdPosData2 posts "hyd" one second after a task video closes. This reloads
        // hydData, and that reload redraws the balls.
        if (result.getType().equals("hyd")) {
            initHyd();
        }
        // The type equals the source string that the share ball passes to ShareDialog. The message
        // carries the granted coins as a number string: "20" shows the coin dialog with 20, while
        // "0" shows the daily-limit notice.
        if (result.getType().equals("ShareWeixinFragmentFuli")) {
            int share_coin = Integer.parseInt(result.getMsg());
            if (share_coin > 0) {
                InfoCoinDialog infoDialog = new InfoCoinDialog(mContext);
                infoDialog.setTitle("分享成功")
                        .setMessage(String.valueOf(share_coin))
                        .show();
            } else {
                InfoDialog infoDialog = new InfoDialog(mContext);
                infoDialog.setTitle("分享成功")
                        .setMessage("今日分享已达上限，明天再来分享吧！")
                        .show();
            }

        }
    }

    /**
     * Looks up every widget from the cached root before any listener or callback uses them.
     */
    private void initView() {
        imgBtn1 = root.findViewById(R.id.imgbtn1);
        imgBtn2 = root.findViewById(R.id.imgbtn2);
        imgBtn3 = root.findViewById(R.id.imgbtn3);
        imgXiangzi = root.findViewById(R.id.img_xiangzi);
        mWaterFlake = root.findViewById(R.id.custom_view);
        txtCoin = root.findViewById(R.id.txt_user_coin);
        txtHyd = root.findViewById(R.id.txt_user_active);
        txtHyd2 = root.findViewById(R.id.txt_user_active2);
        txtShuoming = root.findViewById(R.id.txt_shuoming);
        txtDuihuan = root.findViewById(R.id.txt_duihuan);
        verticalScrollTxt = root.findViewById(R.id.verticalScrollTxt);
        adLinearLayout = root.findViewById(R.id.adLinearLayout);

        //动画：缩放
        ObjectAnimator animator = ObjectAnimator.ofFloat(imgXiangzi, "scaleY",
                0.8f, 1f, 0.8f);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    private void initData() {
        // Parses the JSON string cached under "Config" into configData. It then starts the
        // task-state and conversion-feed requests, both of which update views later from their
        // callbacks.
        configData = CommonUtils.getMap(aCache.getAsString("Config"));
        initHyd();
        initConvertList();
    }

    /**
     * Loads user/info and shows the coin and active counts. It runs on start, when the fragment is
     * shown again, after a conversion and after a ball is collected.
     */
    private void initInfo() {
        Map<String, Object> param = new HashMap<>();
        // Every request in this class identifies the user by the stored "userToken" preference,
        // which defaults to an empty string.
        param.put("userToken", SharedPreferencesUtils.get(getContext(), "userToken", ""));
        HttpUtils.post("user/info", param, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> info = CommonUtils.getMap(result);
                // Status "1" marks success. Any other status, or an error, leaves the old userData
                // and counters as they were.
                if (info.get("status").toString().equals("1")) {
                    userData = CommonUtils.getMap(info.get("data").toString());
                    //刷新用户数据显示
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txtCoin.setText(userData.get("coin").toString());
                            txtHyd.setText(userData.get("active").toString());
                            txtHyd2.setText(userData.get("active").toString());
                        }
                    }, 0);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Loads the task states from user/gethyd and rebuilds the ball tree on success. It is called
     * from initData, when the fragment is shown again and on each "hyd" event.
     */
    private void initHyd() {
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/gethyd", param, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> info = CommonUtils.getMap(result);
                // The new states replace hydData before initWaterFlake, which reads them, is
                // queued on the main thread.
                if (info.get("status").toString().equals("1")) {
                    hydData = CommonUtils.getMap(info.get("data").toString());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initWaterFlake();

                        }
                    }, 0);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    //最近兑换
    private void initConvertList() {
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", SharedPreferencesUtils.get(getContext(), "userToken", ""));
        HttpUtils.post("user/convertlist", param, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> dataJson = CommonUtils.getMap(result);
                if (dataJson.get("status").toString().equals("1")) {
                    // Each entry is a map with username, active and coin. An empty list leaves the
                    // scroller untouched.
                    List datalist = CommonUtils.getList(dataJson.get("data").toString());
                    if (datalist.size() > 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                List<String> convert_list2 = new ArrayList<>();
                                for (int i = 0; i < datalist.size(); i++) {
                                    // Builds one sentence per entry. For example, username "A",
                                    // active 12 and coin 1200 give "用户A用12活跃度，兑换了1200金币".
                                    convert_list2.add("用户" + ((Map) datalist.get(i)).get("username").toString() + "用" + ((Map) datalist.get(i)).get("active").toString() + "活跃度，兑换了" + ((Map) datalist.get(i)).get("coin").toString() + "金币");
                                }
                                // Each line scrolls in over 500 ms and then stays for 10 s (10 *
                                // 1000 ms) before the next one.
                                verticalScrollTxt.setAnimTime(500);
                                verticalScrollTxt.setTextStillTime(10 * 1000);
                                verticalScrollTxt.setTextList(convert_list2);
                                verticalScrollTxt.startAutoScroll();
                            }
                        }, 0);
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    //初始化活跃能量球
    private void initWaterFlake() {
        // Clears the previous balls first, so each refresh shows only the current set. The new
        // balls are added in a task queued on mHandler, so they appear after this call returns.
        mWaterFlake.removeAllViews();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every task follows the same rule. State 0 means not done, and addBall1 draws a
                // ball whose tap starts the task. State 1 means done but not collected, and
                // addBall2 draws a ball whose tap collects the point. Any other value, such as the
                // 2 written after collection, draws no ball.
                int signin = Integer.parseInt(hydData.get("signin").toString());
                BallModel model1 = new BallModel("签到", "+1", 0.36f, 0.1f);
                if (signin == 0) {
                    mWaterFlake.addBall1(model1, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            // Sign-in is finished inside SigninDialog; this ball changes only when
                            // hydData is next reloaded.
                            SigninDialog signinDialog = new SigninDialog(mContext);
                            signinDialog.show();
                        }
                    });
                } else if (signin == 1) {
                    mWaterFlake.addBall2(model1, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            // Requests +1 activity and records state "2" for the task. The two
                            // requests start independently, so either may finish first; the ball
                            // disappears only through the collect animation once addActive
                            // succeeds.
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "signin", "2");
                        }
                    });
                }
                int share = Integer.parseInt(hydData.get("share").toString());
                BallModel model2 = new BallModel("分享", "+1", 0.21f, 0.16f);
                if (share == 0) {
                    mWaterFlake.addBall1(model2, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            ShareDialog shareDialog = new ShareDialog(mContext);
                            // The source string returns as the event type handled in onEvent,
                            // which shows the share result.
                            shareDialog.setRecourse("ShareWeixinFragmentFuli").show();
                        }
                    });
                } else if (share == 1) {
                    mWaterFlake.addBall2(model2, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "share", "2");
                        }
                    });
                }
                int suipian = Integer.parseInt(hydData.get("suipian").toString());
                BallModel model3 = new BallModel("集卡", "+1", 0.2f, 0.55f);
                if (suipian == 0) {
                    mWaterFlake.addBall1(model3, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            // Card collecting goes through goToSuipian, which chooses the screen
                            // from the server's card status.
                            goToSuipian();
                        }
                    });
                } else if (suipian == 1) {
                    mWaterFlake.addBall2(model3, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "suipian", "2");
                        }
                    });
                }
                int exam = Integer.parseInt(hydData.get("exam").toString());
                BallModel model4 = new BallModel("答题", "+1", 0.65f, 0.15f);
                if (exam == 0) {
                    mWaterFlake.addBall1(model4, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            startActivity(new Intent(mContext, ExamIndexActivity.class));
                        }
                    });
                } else if (exam == 1) {
                    mWaterFlake.addBall2(model4, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "exam", "2");
                        }
                    });
                }

                int video1 = Integer.parseInt(hydData.get("video1").toString());
                BallModel model7 = new BallModel("看视频", "+1", 0.08f, 0.35f);
                if (video1 == 0) {
                    mWaterFlake.addBall1(model7, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            // The argument is the video slot. After a granted reward,
                            // getRewardAdPosData2 marks "video" plus this number, for example
                            // "video1", as state 1.
                            getRewardAdPosData2(1);
                        }
                    });
                } else if (video1 == 1) {
                    mWaterFlake.addBall2(model7, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "video1", "2");
                        }
                    });
                }

                int video2 = Integer.parseInt(hydData.get("video2").toString());
                BallModel model8 = new BallModel("看视频", "+1", 0.66f, 0.5f);
                if (video2 == 0) {
                    mWaterFlake.addBall1(model8, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            getRewardAdPosData2(2);
                        }
                    });
                } else if (video2 == 1) {
                    mWaterFlake.addBall2(model8, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "video2", "2");
                        }
                    });
                }

                int video3 = Integer.parseInt(hydData.get("video3").toString());
                BallModel model9 = new BallModel("看视频", "+1", 0.79f, 0.29f);
                if (video3 == 0) {
                    mWaterFlake.addBall1(model9, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            getRewardAdPosData2(3);
                        }
                    });
                } else if (video3 == 1) {
                    mWaterFlake.addBall2(model9, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "video3", "2");
                        }
                    });
                }

                int video4 = Integer.parseInt(hydData.get("video4").toString());
                BallModel model10 = new BallModel("看视频", "+1", 0.5f, 0.1f);
                if (video4 == 0) {
                    mWaterFlake.addBall1(model10, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            getRewardAdPosData2(4);
                        }
                    });
                } else if (video4 == 1) {
                    mWaterFlake.addBall2(model10, new EnergyTree.OnBallItemListener() {
                        @Override
                        public void onItemClick(View view) {
                            addActive(view, 1);
                            NetDataUtils.setHyd(mContext, "video4", "2");
                        }
                    });
                }
            }
        });
    }


    /**
     * Wires every click once on the cached root. The listeners read the shared fields at tap time,
     * so they use the latest server data.
     */
    private void initEvent() {
        //宝箱
        imgXiangzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chest plays a rewarded ad from the FULI_XIANGZI_REWARD position, while the
                // task videos use FULI_VIDEO_REWARD.
                getRewardAdPosData();
            }
        });
        imgBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same route as the card ball, so the server's card status picks the
                // screen.
                goToSuipian();
            }
        });
        imgBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //智能答题
                startActivity(new Intent(mContext, ExamIndexActivity.class));
            }
        });
        imgBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到分享
                startActivity(new Intent(mContext, ShareActivity.class));
            }
        });

        //规则说明
        txtShuoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog commonDialog = new CommonDialog(mContext);
                // Single-button rules dialog whose text comes from configData. Both callbacks only
                // dismiss it, so every way of closing behaves the same.
                commonDialog.setSingle(true).setTitle("规则")
                        .setMessage(configData.get("convert_info").toString())
                        .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        //兑换
        txtDuihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userData is filled by initInfo. Until that request succeeds the "active" key is
                // absent, and the tap does nothing.
                if (userData.get("active") == null) return;
                int active = Integer.parseInt(userData.get("active").toString());
                // Conversion needs at least 10 activity points. The confirmation quotes 100 coins
                // per point, so 25 points offers 2500 coins; the amount actually granted is
                // decided by user/activeduihuan.
                if (active < 10) {
                    InfoDialog infoDialog = new InfoDialog(mContext);
                    infoDialog.setTitle("温馨提示").setMessage("活跃度达到10，才可兑换成金币").show();
                } else {
                    InfoDialog infoDialog = new InfoDialog(mContext);
                    infoDialog.setTitle("温馨提示")
                            .setMessage("确认使用" + active + "活跃度兑换" + (active * 100) + "金币吗？")
                            .setPositive("确定兑换")
                            .setOnClickBottomListener(new InfoDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Only starts the request. The success toast and the counter
                                    // refresh come later from activeDuihuan's callback.
                                    activeDuihuan();
                                    infoDialog.dismiss();
                                }

                                @Override
                                public void onNegtiveClick() {

                                }
                            })
                            .show();
                }
            }
        });
    }

    //解锁广告获取金币
    private void getRewardAdPosData() {
        // The loading dialog is dismissed from the ad's onShow callback, or when the request fails.
        LoadingDialog.getInstance(mContext).show();
        // Asks the ad server for the chest position. On status "1", the reply's "data" map
        // configures a new TTAdReward.
        Map<String, Object> param = new HashMap<>();
        param.put("id", AdsUtils.FULI_XIANGZI_REWARD);
        HttpAdUtils.post("abill/getpos", param, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> info = CommonUtils.getMap(result);
                if (info.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(info.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reset before each ad, so an amount left from an earlier ad cannot
                            // trigger the dialog.
                            coin = 0;
                            ttAdReward = new TTAdReward(mContext, data);
                            // A new instance is forced to load, given the listener and shown, in
                            // that order.
                            ttAdReward.setForceLoad(true).loadRewardAd()
                                    .setOnRewardListener(new TTAdReward.OnRewardListener() {
                                        @Override
                                        public void onShow() {
                                            LoadingDialog.getInstance(mContext).dismiss();
                                        }

                                        @Override
                                        public void onReward() {
                                            // onReward starts the grant. coin is set only when
                                            // user/addcoin replies with status "1".
                                            addCoin();
                                        }

                                        @Override
                                        public void onClose() {
                                            // The dialog shows the granted amount as its message
                                            // and receives twice that amount as its coin value.
                                            // For example, 30 granted gives setCoin(60) and
                                            // message "30".
                                            if (coin > 0) {
                                                CoinDialog coinDialog = new CoinDialog(mContext);
                                                coinDialog.setAdId(AdsUtils.DIALOG_COIN_NATIVE)
                                                        .setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                                                        .setCoin(coin * 2)
                                                        .setTitle("金币奖励")
                                                        .setMessage(String.valueOf(coin))
                                                        .show();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A status other than "1" hides the loading dialog and shows the
                            // server's msg for 2 s. onError does the same with the error text.
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, info.get("msg").toString(), 2000);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, message, 2000);
                    }
                });
            }
        });
    }

    //增加金币
    private void addCoin() {
        // Grants the chest reward to the user identified by the stored token.
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        // grantSent is called before the request so that the ad object knows a grant is pending.
        // grantDone always follows, with null on success or a failure message otherwise.
        ttAdReward.grantSent();
        HttpUtils.post("user/addcoin", param, new HttpUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Map<String, Object> info = CommonUtils.getMap(result);
                        if (info.get("status").toString().equals("1")) {
                            Map<String, Object> data = CommonUtils.getMap(info.get("data").toString());
                            // The granted amount comes from data.coin in the reply and is what
                            // onClose later shows.
                            coin = Integer.parseInt(data.get("coin").toString());
                        }
                        // Any status other than "1" passes the server's msg to grantDone as the
                        // failure reason.
                        ttAdReward.grantDone(info.get("status").toString().equals("1") ? null : info.get("msg").toString());
                    }

                    @Override
                    public void onError(String message) {
                        ttAdReward.grantDone(message);
                    }
                }
        );
    }

    //解锁广告获取金币
    private void getRewardAdPosData2(int videoNumber) {
        // Same flow as the chest ad, but for a numbered task video. The listener keeps videoNumber
        // so it can mark the right task afterwards.
        LoadingDialog.getInstance(mContext).show();
        Map<String, Object> param = new HashMap<>();
        param.put("id", AdsUtils.FULI_VIDEO_REWARD);
        HttpAdUtils.post("abill/getpos", param, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> info = CommonUtils.getMap(result);
                if (info.get("status").toString().equals("1")) {
                    Map<String, Object> data = CommonUtils.getMap(info.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String adPosId = data.get("pos_id").toString();
                            coin2 = 0;
                            ttAdReward = new TTAdReward(mContext, data);
                            ttAdReward.setForceLoad(true).loadRewardAd()
                                    .setOnRewardListener(new TTAdReward.OnRewardListener() {
                                        @Override
                                        public void onShow() {
                                            LoadingDialog.getInstance(mContext).dismiss();
                                        }

                                        @Override
                                        public void onReward() {
                                            addCoin2();
                                        }

                                        @Override
                                        public void onClose() {
                                            // coin2 holds this ad's amount returned by
                                            // user/addcoin. It is set asynchronously in addCoin2
                                            // (a close before that reply waits for it) and starts
                                            // at 0, so the dialog appears only for a granted reward.
                                            if (coin2 > 0) {
                                                CoinDialog coinDialog = new CoinDialog(mContext);
                                                coinDialog.setAdId(AdsUtils.DIALOG_COIN_NATIVE)
                                                        .setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                                                        .setCoin(coin2 * 2)
                                                        .setTitle("金币奖励")
                                                        .setMessage(String.valueOf(coin2))
                                                        .show();
                                            }
                                            //修改活跃度完成状态 (only for a granted reward)
                                            if (coin2 > 0) {
                                                NetDataUtils.setHyd(mContext, "video" + videoNumber, "1");
                                            }
                                            // Whether or not a reward was granted, a "hyd" event
                                            // is posted after one second. While this fragment is
                                            // registered, the event reloads the task states so the
                                            // video ball shows its new state.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    EventBusUtils.post(new EventBusResult("hyd", ""));
                                                }
                                            }, 1000);
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.getInstance(mContext).dismiss();
                            T.showMiddle(mContext, info.get("msg").toString(), 2000);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(mContext).dismiss();
                        T.showMiddle(mContext, message, 2000);
                    }
                });
            }
        });
    }

    //增加金币
    private void addCoin2() {
        // Mirrors addCoin but stores the amount in coin2, keeping the video amount apart from the
        // chest amount.
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        ttAdReward.grantSent();
        HttpUtils.post("user/addcoin", param, new HttpUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Map<String, Object> info = CommonUtils.getMap(result);
                        if (info.get("status").toString().equals("1")) {
                            Map<String, Object> data = CommonUtils.getMap(info.get("data").toString());
                            coin2 = Integer.parseInt(data.get("coin").toString());
                        }
                        ttAdReward.grantDone(info.get("status").toString().equals("1") ? null : info.get("msg").toString());
                    }

                    @Override
                    public void onError(String message) {
                        ttAdReward.grantDone(message);
                    }
                }
        );
    }

    //活跃度兑换金币
    private void activeDuihuan() {
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        // On status "1" it shows a success toast for 3 s and reloads user/info so the counters
        // reflect the conversion. Other statuses and errors show nothing.
        HttpUtils.post("user/activeduihuan", param, new HttpUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Map<String, Object> info = CommonUtils.getMap(result);
                        if (info.get("status").toString().equals("1")) {
                            //成功
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    T.showMiddle(mContext, "恭喜您兑换成功", 3000);
                                    initInfo();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                }
        );
    }

    //更新活跃度
    private void addActive(View view, int hyd) {
        Map<String, Object> param = new HashMap<>();
        // hyd is the number of activity points to add; every caller in this class passes 1.
        param.put("active", hyd);
        param.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/addactive", param, new HttpUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Map<String, Object> info = CommonUtils.getMap(result);
                        if (info.get("status").toString().equals("1")) {
                            //成功
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The ball plays its collect animation and the counters
                                    // refresh only after the server accepts the points. On any
                                    // failure the ball stays in place.
                                    mWaterFlake.collectAnimator(view, true);
                                    initInfo();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                }
        );
    }

    private void goToSuipian() {
        // Asks the server for the card status before choosing which card screen to open.
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("suipian/getstatus", param, new HttpUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        L.d(result);
                        Map<String, Object> data = CommonUtils.getMap(result);
                        // Status "1" or "2" opens SuipianActivity. Any other status, including a
                        // missing one (String.valueOf turns it into "null"), opens
                        // SuipianGiftActivity, and a request error opens nothing.
                        if (String.valueOf(data.get("status")).equals("1") || String.valueOf(data.get("status")).equals("2")) {
                            //进入
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(mContext, SuipianActivity.class));
                                }
                            });
                        } else {
                            //进入
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(mContext, SuipianGiftActivity.class));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                }
        );
    }

    private void initAdList() {
        // Clearing first keeps banners from piling up if the list is loaded again.
        adLinearLayout.removeAllViews();
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", SharedPreferencesUtils.get(getContext(), "userToken", ""));
        HttpUtils.post("abill/fuliadlist", param, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> info = CommonUtils.getMap(result);
                if (info.get("status").toString().equals("1")) {
                    // String.valueOf turns a missing data field into the text "null" instead of
                    // throwing at this step.
                    List adList = CommonUtils.getList(String.valueOf(info.get("data")));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be gone when the reply comes.
                            if (!isAdded()) return;
                            if (adList.size() > 0) {
                                for (int i = 0; i < adList.size(); i++) {
                                    Map item = (Map) adList.get(i);
                                    // Each banner is full width, takes its height from the image
                                    // and has weight 1, with a 10 dp gap below it.
                                    // adjustViewBounds lets the height follow the image's aspect
                                    // ratio.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                                    layoutParams.setMargins(0, 0, 0, DisplayMetricsUtils.dip2px(mContext, 10));
                                    ImageView imageView = new ImageView(mContext);
                                    imageView.setLayoutParams(layoutParams);
                                    imageView.setAdjustViewBounds(true);
                                    // Glide loads the picurl image into the view asynchronously;
                                    // the banner is added before the image arrives.
                                    Glide.with(mContext).load(String.valueOf(item.get("picurl"))).into(imageView);

                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //打开类型 1=APP内, 2=h5网页
                                            //APP内 跳转到对应的页面
                                            String opentype = String.valueOf(item.get("opentype"));
                                            if (opentype.equals("1")) {
                                                //内部打开Activity
                                                Class mClass = null;
                                                try {
                                                    // linkurl is a simple class name resolved under the
                                                    // app's package name. For example, "ShareActivity"
                                                    // becomes the package name followed by
                                                    // ".ShareActivity".
                                                    mClass = Class.forName(mContext.getPackageName() + "." + String.valueOf(item.get("linkurl")));
                                                } catch (ClassNotFoundException e) {
                                                    // A missing class is only logged, and the tap opens
                                                    // nothing.
                                                    e.printStackTrace();
                                                }
                                                // The card screen goes through goToSuipian so the
                                                // card status decides between it and the gift
                                                // screen; other resolved classes are started
                                                // directly.
                                                if (String.valueOf(item.get("linkurl")).equals("SuipianActivity")) {
                                                    goToSuipian();
                                                } else if (mClass != null) {
                                                    mContext.startActivity(new Intent(mContext, mClass));
                                                }
                                            } else if (opentype.equals("2")) {
                                                //应用内网页打开
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("url", String.valueOf(item.get("linkurl")));
                                                // Passes the link to WebActivity as the "url"
                                                // parameter. mContext is cast to Activity because
                                                // switchTo takes one.
                                                ActivityUtils.switchTo((Activity) mContext, WebActivity.class, params);
                                            }
                                        }
                                    });
                                    adLinearLayout.addView(imageView);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

}
