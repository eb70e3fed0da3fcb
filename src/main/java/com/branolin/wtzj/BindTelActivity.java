/*
 * Lets the user bind a phone number to the stored userToken. An empty field is stopped with a
 * toast. Otherwise user/bindtel is posted, and the server's msg is shown on the main thread. The
 * keyboard is hidden and the screen closed only when status is "1".
 */
package com.branolin.wtzj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.AppUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class BindTelActivity extends BaseActivity {
    /**
     * This Handler is bound to the main Looper. The HTTP callback posts its toast and finish
     * through it, so the views are touched on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private HeaderBarView headerBarView;
    private EditText txtTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tel);

        mContext = this;
        headerBarView = findViewById(R.id.appbar_header);
        // The left tap closes the screen; the right tap does nothing here.
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick() {
            @Override
            public void leftClick(View view) {
                finish();
            }

            @Override
            public void rightClick(View view) {

            }
        });

        txtTel = findViewById(R.id.edit_tel);
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String tel = txtTel.getText().toString();
        // Only an exactly empty string is stopped. Spaces or malformed numbers are sent as they
        // are.
        if (tel.equals("")) {
            CommonUtils.midToast(mContext, "请输入手机号", 2000);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("tel", tel);
        // Falls back to an empty token if App's login has not saved one yet.
        data.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/bindtel", data, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                final Map<String, Object> result = CommonUtils.getMap(res);
                // The server's msg is toasted for both success and failure replies.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.midToast(mContext, result.get("msg").toString(), 2000);
                        if (result.get("status").toString().equals("1")) {
                            // The keyboard is hidden before finish so it closes together with the
                            // screen.
                            AppUtils.hideSoftInput(BindTelActivity.this);
                            finish();
                        }
                    }
                });
            }

            // Network errors give no feedback; the user can tap submit again.
            @Override
            public void onError(String err) {
            }
        });
    }
}
