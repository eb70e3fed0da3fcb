/*
 * Runs a timed quiz from a question list cached under "ExamTestData", then reports the score to
 * the server and opens the result screen. initData resets the counters and calls setTimu, which
 * renders one question and starts a 10-second CountDownTimer via setNextTimer. A tap on an option
 * reveals the answer and swaps in a 4-second timer, and each timer's onFinish either calls setTimu
 * again or, after the last question, calls finishTest. nowIndex, isClick, timer and the ans1/ans2
 * counters are shared by these steps, and timuResult builds up a per-question outcome that
 * finishTest sends with the counts.
 */
package com.branolin.wtzj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.ttad.TTAdNativeExpress;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.HttpAdUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.SoundUtils;
import com.branolin.wtzj.util.T;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExamTestActivity extends BaseActivity {
    /**
     * Network callbacks post their UI work here so that view and Activity calls run on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private HeaderBarView headerBarView;
    private LinearLayout examItemBox;
    private TextView examTimu, txtTimer, txtCoin;
    private ProgressBar examProgress;
    private CountDownTimer timer;
    private Map<String, Object> userData;
    private List<Map<String, Object>> examTestList = new ArrayList<>();
    /**
     * nowIndex is the shown question's position in examTestList, ans1 counts correct taps and ans2
     * counts wrong taps; unanswered questions add to neither.
     */
    private int nowIndex, ans1, ans2;
    private ACache aCache;
    /**
     * Gate for answering: setTimu opens it, and the first tap or the last two seconds of a timer
     * close it, so each question takes at most one answer.
     */
    private boolean isClick;
    private JsonParser jsonParser = new JsonParser();
    private FrameLayout mExpressContainer;
    /**
     * Maps each question id to "1" when answered correctly and "0" otherwise, and finishTest sends
     * it as a JSON object.
     */
    private Map<String, Object> timuResult = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetricsUtils.setTranslucent(this);
        setContentView(R.layout.activity_exam_test);

        mContext = this;
        aCache = ACache.get(this);
        headerBarView = findViewById(R.id.appbar_header);
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick() {
            @Override
            public void leftClick(View view) {
                finish();
            }

            @Override
            public void rightClick(View view) {

            }
        });

        // initView must run before initData, because initData can reach setTimu, which uses the
        // views.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a pending onFinish from advancing questions or calling
        // finishTest after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        // Posted runnables check mContext for null to detect that the Activity was destroyed.
        mContext = null;
        aCache = null;
    }

    private void initView() {
        examItemBox = findViewById(R.id.examItemBox);
        examTimu = findViewById(R.id.examTimu);
        txtTimer = findViewById(R.id.txtTimer);
        txtCoin = findViewById(R.id.txtCoin);
        examProgress = findViewById(R.id.examProgress);
        mExpressContainer = findViewById(R.id.express_container);
    }

    private void initEvent() {
    }

    private void initData() {
        getUserInfo();
        String res = aCache.getAsString("ExamTestData");
        if (res == null) {
            finish();
        }
        examTestList = CommonUtils.getList(res);
        if (examTestList.size() > 0) {
            // Starts at -1 because setTimu increments first, so the first call shows index 0.
            nowIndex = -1;
            ans1 = 0;
            ans2 = 0;
            setTimu();
        }
    }

    private void setTimu() {
        nowIndex++;
        isClick = true;
        // Each question adds 33 to the bar: the first shows 33 and the third (index 2) shows 99.
        examProgress.setProgress((nowIndex + 1) * 33);
        examItemBox.removeAllViews();
        Map<String, Object> timuItem = examTestList.get(nowIndex);
        examTimu.setText(timuItem.get("title").toString());

        // Defaults this question to "0"; a correct tap overwrites it with "1".
        timuResult.put(String.valueOf(timuItem.get("id")), "0");

        final String answer = timuItem.get("answer").toString();
        L.e("Exam:" + timuItem.get("options").toString());
        // The options field holds a JSON array string of option texts.
        JsonArray jsonArray = jsonParser.parse(timuItem.get("options").toString()).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            int dp10 = DisplayMetricsUtils.dip2px(mContext, 10);
            LinearLayout.LayoutParams optionLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            optionLp.setMargins(0, dp10, 0, 0);
            View view = LayoutInflater.from(this).inflate(R.layout.view_item_exam, null);
            TextView optionTv = view.findViewById(R.id.examItemTv);
            optionTv.setText(jsonArray.get(i).getAsString());
            view.setLayoutParams(optionLp);
            // Each option is tagged with its own text, so findViewWithTag(answer) finds the
            // correct option only when the answer string matches an option text exactly.
            view.setTag(jsonArray.get(i).getAsString());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClick) return;
                    isClick = false;
                    // The tapped option is styled as wrong first, and the correct option is then
                    // restyled as right with its error icon hidden, so a correct tap ends up
                    // looking correct.
                    v.setBackgroundResource(R.drawable.bg_exam_item_error);
                    v.findViewById(R.id.iconErr).setVisibility(View.VISIBLE);
                    View sucView = examItemBox.findViewWithTag(answer);
                    sucView.setBackgroundResource(R.drawable.bg_exam_item_success);
                    sucView.findViewById(R.id.iconSuc).setVisibility(View.VISIBLE);
                    sucView.findViewById(R.id.iconErr).setVisibility(View.GONE);
                    if (v.getTag().toString().equals(answer)) {
                        ans1++;

                        timuResult.put(String.valueOf(timuItem.get("id")), "1");
                        SoundUtils.playSoundByMedia2(R.raw.a2);
                    } else {
                        ans2++;
                        SoundUtils.playSoundByMedia2(R.raw.a3);
                    }

                    // Replaces the 10-second question timer with a 4-second pause that leaves the
                    // revealed answer on screen before moving on.
                    setNextTimer(4000, answer);
                }
            });
            examItemBox.addView(view);
        }

        // The question gets 10 seconds to answer; each new question also requests an ad.
        setNextTimer(10000, answer);

        getNativeAdPosData();
    }

    private void setNextTimer(final int duration, final String answer) {
        // Only one timer may run at a time, otherwise two onFinish calls would skip a question.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: with 9999 ms remaining it shows "9".
                txtTimer.setText(millisUntilFinished / 1000 + "");
                // Both callers pass 4000 or 10000, so this holds for every timer: in the final two
                // seconds answering is locked and the correct option is highlighted.
                if (duration > 4 && millisUntilFinished < 2000) {
                    isClick = false;
                    View sucView = examItemBox.findViewWithTag(answer);
                    sucView.setBackgroundResource(R.drawable.bg_exam_item_success);
                    sucView.findViewById(R.id.iconSuc).setVisibility(View.VISIBLE);
                    sucView.findViewById(R.id.iconErr).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // After the last index the quiz ends; otherwise the next question is shown.
                if (nowIndex >= examTestList.size() - 1) {
                    finishTest();
                } else {
                    setTimu();
                }
            }
        }.start();
    }

    /**
     * Reads the cached user record and shows its coin balance in the header area.
     */
    public void getUserInfo() {
        String res = aCache.getAsString("UserData");
        if (res == null) {
            finish();
        }
        userData = CommonUtils.getMap(res);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                txtCoin.setText(userData.get("coin").toString());
            }
        });
    }

    private void finishTest() {
        Map<String, Object> data = new HashMap<>();
        data.put("ans1", ans1);
        data.put("ans2", ans2);
        // timuResult is serialized as a JSON object of id to "0"/"1", for example
        // {"12":"1","13":"0"}.
        data.put("timus", new JSONObject(timuResult).toString());
        data.put("userToken", SharedPreferencesUtils.get(this, "userToken", ""));
        HttpUtils.post("exam/getcoin", data, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                final Map<String, Object> result = CommonUtils.getMap(res);
                // A status of "1" carries a data object whose coin value is passed to the result
                // screen; any other status sends the server's msg through onError as a toast.
                if (result.get("status").toString().equals("1")) {
                    final Map<String, Object> examResult = CommonUtils.getMap(result.get("data").toString());
                    final int coin = Integer.parseInt(examResult.get("coin").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            Intent intent = new Intent(mContext, ExamResultActivity.class);
                            intent.putExtra("ans1", ans1);
                            intent.putExtra("ans2", ans2);
                            intent.putExtra("coin", coin);
                            ExamTestActivity.this.startActivity(intent);
                            ExamTestActivity.this.finish();
                        }
                    });
                } else {
                    onError(result.get("msg").toString());
                }
            }

            @Override
            public void onError(final String err) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        T.showMiddle(mContext, err, 2000);
                    }
                });
            }
        });
    }


    /**
     * Fetches the ad-position settings for the quiz slot and, on success, loads a native express
     * ad into mExpressContainer; failures are ignored.
     */
    private void getNativeAdPosData() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", AdsUtils.EXAM_TEST_NATIVE);
        HttpAdUtils.post("abill/getpos", data, new HttpAdUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                L.e("codeId:" + res);
                final Map<String, Object> result = CommonUtils.getMap(res);
                if (result.get("status").toString().equals("1")) {
                    final Map<String, Object> data = CommonUtils.getMap(result.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            //获取屏幕宽度
                            int screenWidth = DisplayMetricsUtils.getScreenWidth(mContext);
                            //单位dp
                            int screenWidthDp = DisplayMetricsUtils.px2dip(mContext, screenWidth);
                            // Ad width is the screen width in dp minus 64, and height is 60% of
                            // that in integer math: on a 360 dp screen this gives 296 × 177.
                            int widthDp = screenWidthDp - 64;
                            TTAdNativeExpress expressAd = new TTAdNativeExpress(mContext, data);
                            expressAd.loadNativeAd(mExpressContainer, widthDp, widthDp * 6 / 10)
                                    .setOnBannerListener(new TTAdNativeExpress.OnBannerListener() {
                                        @Override
                                        public void onSuccess() {

                                        }
                                    });
                        }
                    });
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }
}
