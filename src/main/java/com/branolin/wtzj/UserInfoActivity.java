/*
 * Shows the user's nickname and username, fetched from "user/info" with the stored user token. The
 * fetch runs in onStart rather than onCreate, so returning from a screen opened here reloads the
 * values. Three rows open UserSetActivity, UserInfoEditActivity and BindTelActivity. A request
 * error is shown as a message, while a status other than "1" leaves the previous text in place.
 */
package com.branolin.wtzj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    HeaderBarView headerBarView;
    private TextView nickname;
    private TextView userName;
    /**
     * Replaced by each successful response; the posted runnable reads the nickname and username
     * from it.
     */
    private Map<String, Object> data = new HashMap<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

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
        initView();

        initClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    /**
     * Must run before initData's response arrives, because the posted runnable writes into these
     * two views.
     */
    private void initView() {
        nickname   = findViewById(R.id.txt_nickname);
        userName   = findViewById(R.id.txt_user_name);
    }

    private void initData() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", SharedPreferencesUtils.get(this,"userToken",""));

        HttpUtils.post("user/info", params , new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {


                Map data = CommonUtils.getMap(body);

                // Only status "1" updates the fields; any other status shows nothing.
                if (data.get("status").toString().equals("1")) {
                    UserInfoActivity.this.data = CommonUtils.getMap(data.get("data").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The field is named through UserInfoActivity.this because the local
                            // response map, also called data, shadows it inside the callback.
                            nickname.setText(UserInfoActivity.this.data.get("nickname").toString());
                            userName.setText(UserInfoActivity.this.data.get("username").toString());
                        }
                    });
                }
            }

            @Override
            public void onError(final String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        T.showMiddle(UserInfoActivity.this, msg, 2000);
                    }
                });
            }
        });
    }

    /**
     * Each row starts its screen without finishing this one, so onStart runs again and re-fetches
     * once the user comes back.
     */
    public void initClick() {
        LinearLayout nav_about = findViewById(R.id.nav_about);
        nav_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserInfoActivity.this, UserSetActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout line_nickname = findViewById(R.id.line_nickname);
        line_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserInfoActivity.this, UserInfoEditActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout line_tel = findViewById(R.id.line_tel);
        line_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserInfoActivity.this, BindTelActivity.class);
                startActivity(intent);
            }
        });
    }

}
