/*
 * Sends the typed nickname, together with the stored userToken, to user/editinfo. The server's msg
 * is shown on the main thread through a Handler. When status is "1" the keyboard is hidden and the
 * screen closes.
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
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class UserInfoEditActivity extends BaseActivity {
    /**
     * Main-Looper Handler. The HTTP callback posts the toast and finish through it, so views are
     * touched on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private HeaderBarView headerBarView;
    private EditText txtNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);

        mContext = this;
        headerBarView = findViewById(R.id.appbar_header);
        // Back closes the screen; the right tap is unused.
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick() {
            @Override
            public void leftClick(View view) {
                finish();
            }

            @Override
            public void rightClick(View view) {

            }
        });

        txtNickname = findViewById(R.id.edit_nickname);
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * No empty check is made here, unlike the phone form. An empty nickname is sent as is, and the
     * server's msg reports the outcome.
     */
    private void submit() {
        Map<String, Object> data = new HashMap<>();
        data.put("nickname", txtNickname.getText().toString());
        // Falls back to an empty token when none is stored yet.
        data.put("userToken", SharedPreferencesUtils.get(mContext, "userToken", ""));
        HttpUtils.post("user/editinfo", data, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                final Map<String, Object> result = CommonUtils.getMap(res);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The msg is shown whether the edit succeeded or not.
                        T.showMiddle(mContext, result.get("msg").toString(), 2000);
                        // UserInfoActivity reloads the profile in onStart.
                        if (result.get("status").toString().equals("1")) {
                            AppUtils.hideSoftInput(UserInfoEditActivity.this);
                            finish();
                        }
                    }
                });
            }

            // Errors give no feedback and leave the form open for another try.
            @Override
            public void onError(String err) {
            }
        });
    }
}
