/*
 * Shows one news item whose id comes from the launching intent. It fetches the detail from
 * "news/detail", fills the title bar, the title and the HTML content, then starts a 15-second
 * countdown. When the countdown finishes it requests "news/addcoin", and a positive award shows a
 * coin dialog and moves the cached "HydNewsStatus" from 1 to 2. Network callbacks reach the views
 * only through a main-looper handler and are dropped once the activity is destroyed.
 */
package com.branolin.wtzj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.branolin.wtzj.components.CoinDialog;
import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HtmlUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailActivity extends BaseActivity {

    private Map<String, Object> data;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private HeaderBarView headerBarView;
    private String id;
    private ACache aCache;
    /**
     * Fed into the CountDownTimer in initView as defaultSecond * 1000, so 15 gives 15000 ms.
     */
    final private int defaultSecond = 15;//默认停留时间
    /**
     * Created only after the detail loads, which is why onDestroy checks it for null before
     * cancelling.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        aCache = ACache.get(this);
        id = getIntent().getStringExtra("id");

        headerBarView = findViewById(R.id.appbar_header);
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick(){
            @Override
            public void leftClick(View v) {
                finish();
            }
            @Override
            public void rightClick(View v) {
            }
        });
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish, so leaving the page before the countdown ends earns no coin.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        aCache = null;
        id = null;
    }


    /**
     * A status other than "1", or a network error, is ignored, leaving the page empty and the
     * countdown never started.
     */
    private void initData() {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("userToken", CommonUtils.getSP(getApplicationContext(),"userToken"));
        HttpUtils.post("news/detail", param, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> result = CommonUtils.getMap(data);
                if(result.get("status").toString().equals("1")){
                    NewsDetailActivity.this.data = CommonUtils.getMap(result.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The response can arrive after the user has closed the page, and
                            // initView must not touch a destroyed activity.
                            if (isDestroyed()) return;
                            initView();
                        }
                    });
                }
            }
            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Requires data to contain "title" and "content", since toString is called on both without a
     * null check.
     */
    private void initView() {
        TextView txtTitle = findViewById(R.id.txt_title);
        TextView txtContent = findViewById(R.id.txt_content);
        headerBarView.setTitle(data.get("title").toString());
        txtTitle.setText(data.get("title").toString());

        HtmlUtils.setTextFromHtml(this,txtContent,data.get("content").toString());
        final NestedScrollView nestedScrollView = findViewById(R.id.main_scroll_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    nestedScrollView.getChildAt(0).getMeasuredHeight();
                    nestedScrollView.getMeasuredHeight();
                }
            });
        }

        // Ticks once per second for 15 seconds; only onFinish matters here, and it fires once
        // unless cancelled first.
        countDownTimer = new CountDownTimer(defaultSecond * 1000,1000) {
            @Override
            public void onTick(long timer) {
                L.e("newsTime:" + timer);
            }
            @Override
            public void onFinish() {
                addCoin();
            }
        };
        countDownTimer.start();
    }

    /**
     * Sends the news id and the saved userToken; only a status of "1" with a coin value above 0
     * shows anything, and every other outcome is silent.
     */
    private void addCoin(){
        Map<String,Object> param = new HashMap<>();
        param.put("id",id);
        param.put("userToken",SharedPreferencesUtils.get(this,"userToken",""));
        HttpUtils.post("news/addcoin", param,  new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                L.d(data);
                Map<String, Object> result = CommonUtils.getMap(data);
                if(result.get("status").toString().equals("1")){
                    Map<String, Object> map = CommonUtils.getMap(result.get("data").toString());
                    final int coin = Integer.parseInt(map.get("coin").toString());
                    if(coin > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;
                                new CoinDialog(NewsDetailActivity.this)
                                        .setAdId(AdsUtils.DIALOG_COIN_NATIVE)
                                        .setAdId2(AdsUtils.DIALOG_COIN_REWARD)
                                        .setTitle("金币奖励")
                                        .setMessage("获得" + coin + "金币")
                                        .show();
                                //新手提示
                                Object newsStatus = aCache.getAsObject("HydNewsStatus");
                                // The cached status changes only when it is currently 1; an absent
                                // key or any other value is left as it is.
                                if(newsStatus != null && Integer.parseInt(newsStatus.toString()) == 1){
                                    aCache.put("HydNewsStatus",2);
                                }
                            }
                        });
                    }
                }
            }
            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Adds extra space after each paragraph by turning every "\n" into "\n\r" and replacing the
     * "\r" with a 1-pixel-wide image span whose height is the gap; text without "\n" is set
     * unchanged.
     */
    public static void setParagraphSpacing(Context context, TextView textView, String msg, int fontSpacing, int lineSpacing) {
        if (msg.contains("\n")) {
            // The "\r" gives each line break a second character to carry the span. For example,
            // "a\nb" becomes "a\n\rb", the pair is found at index 1, and the span covers index 2
            // to 3.
            String s = msg.replace("\n", "\n" + "\r");
            int index, lastIndex;
            index = lastIndex = s.indexOf("\n" + "\r");
            List<Integer> list = new ArrayList<>();
            list.add(index);
            // The first index is always found, since msg contains "\n". Each later search starts
            // two characters after the last match, skipping the "\n\r" pair just recorded.
            while (index != -1) {
                lastIndex = index + 2;
                index = s.indexOf("\n" + "\r", lastIndex);
                if (index != -1) {
                    list.add(index);
                }
            }
            float lineHeight = textView.getLineHeight();
            SpannableString ss = new SpannableString(s);
            Drawable d = ContextCompat.getDrawable(context,R.drawable.paragraph_space);
            float density = context.getResources().getDisplayMetrics().density;
            // Example: lineHeight 60 px, density 3, lineSpacing 4 and fontSpacing 10 give (60 -
            // 12) / 1.2 = 40, plus (10 - 4) * 3 = 18, so the gap is 58 px high.
            d.setBounds(0, 0, 1, (int)((lineHeight - lineSpacing * density)/1.2 + (fontSpacing - lineSpacing) * density));
            for (int i : list) {
                // The span runs from i+1 to i+2, covering only the "\r" and leaving the "\n" in
                // place as the real line break.
                ss.setSpan(new ImageSpan(d), i+1, i+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(ss);
        } else {
            textView.setText(msg);
        }
    }
}
