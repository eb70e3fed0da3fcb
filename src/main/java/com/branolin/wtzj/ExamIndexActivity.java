/*
 * Handles the quiz home screen. On each onStart it posts user/info, caches the raw reply as
 * UserData, and, on the main thread, fills in coins and stamina and stores stamina in tili. tili
 * is what both stamina dialog paths open with. startExam posts exam/index: on success it caches
 * the test as ExamTestData and opens ExamTestActivity, otherwise it shows the server's msg and the
 * dialog. A static field exposes the live instance until onDestroy clears it.
 */
package com.branolin.wtzj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branolin.wtzj.components.ExamTiliDialog;
import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

/**
 * Quiz home: coins and stamina, the stamina dialog, and the start of a test of three questions.
 */
public class ExamIndexActivity extends BaseActivity {

    /**
     * Set by the constructor and cleared in onDestroy. getExamIndexActivity hands it out, and it
     * is null before any instance exists and after destruction.
     */
    private static ExamIndexActivity examIndexActivity;
    public ExamIndexActivity(){
        examIndexActivity = this;
    }

    /**
     * Callers must check for null, since the field is cleared in onDestroy.
     */
    public static ExamIndexActivity getExamIndexActivity(){return examIndexActivity;}

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private HeaderBarView headerBarView;
    private TextView txtCoin, txtTili;
    private Button btnTili, btnStart;
    private ACache aCache;
    /**
     * Stamina as the server's string. It stays "0" until the first user/info reply arrives.
     */
    private String tili = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_index);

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

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every return, e.g. after a test used up stamina.
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        examIndexActivity = null;
    }

    private void initView() {
        txtCoin = findViewById(R.id.txtCoin);
        txtTili = findViewById(R.id.txtTili);
        btnTili = findViewById(R.id.btn_tili);
        btnStart = findViewById(R.id.btn_start);

        btnTili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever tili was last loaded, which can lag the server until getUserInfo
                // returns.
                new ExamTiliDialog(ExamIndexActivity.this).setTili(tili).show();
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExam();
            }
        });
    }

    /**
     * Public, so it can also be called on the instance from getExamIndexActivity. A failed status
     * leaves both the cache and the labels unchanged.
     */
    public void getUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(this, "userToken", ""));
        HttpUtils.post("user/info", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
                Map<String, Object> result = CommonUtils.getMap(body);
                if (result.get("status").toString().equals("1")) {
                    String res = result.get("data").toString();
                    // ExamTestActivity shows the coins from this copy.
                    aCache.put("UserData", res);
                    final Map<String, Object> data = CommonUtils.getMap(res);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the main thread, the same thread the click handlers read
                            // it on.
                            tili = data.get("tili").toString();
                            txtCoin.setText(data.get("coin").toString());
                            // Shown against a fixed /5, e.g. a tili of 3 reads "3/5".
                            txtTili.setText(tili + "/5");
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
     * The test data is cached before the Intent is sent; no extras carry it to ExamTestActivity.
     */
    private void startExam() {
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", SharedPreferencesUtils.get(this, "userToken", ""));
        HttpUtils.post("exam/index", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
                final Map<String, Object> result = CommonUtils.getMap(body);
                // A status of "1" means a test was issued.
                if (result.get("status").toString().equals("1")) {
                    aCache.put("ExamTestData", result.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(ExamIndexActivity.this, ExamTestActivity.class));
                        }
                    });
                } else {
                    // No test now (usually no stamina left): offer the stamina dialog.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            T.showMiddle(ExamIndexActivity.this, result.get("msg").toString(), 2000);
                            new ExamTiliDialog(ExamIndexActivity.this).setTili(tili).show();
                        }
                    });
                }
            }

            // Network errors are silent and the start button stays usable.
            @Override
            public void onError(String msg) {
            }
        });
    }
}
