/*
 * Shows one content page chosen by the "id" string extra of the launching intent. initData posts
 * that id to "page/detail", and when the status is "1" it stores the returned data map. A
 * main-thread runnable then sets the header title and renders the HTML content into the text view.
 * Other statuses and request errors leave the screen blank.
 */
package com.branolin.wtzj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HtmlUtils;
import com.branolin.wtzj.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class InfoActivity extends BaseActivity {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private HeaderBarView headerBarView;
    private TextView mContent;

    private String id;
    /**
     * Holds the page's data object from the last successful response; the posted runnable reads
     * title and content from it.
     */
    private Map<String, Object> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        mContext = this;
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
        // Read before initData, which sends this id as the request parameter.
        id = getIntent().getStringExtra("id");

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
        id = null;
    }

    private void initView() {
        mContent = findViewById(R.id.txt_content);
    }

    public void initData() {
        Map<String, Object> postData = new HashMap<>();
        postData.put("id", id);
        HttpUtils.post("page/detail", postData, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                Map<String, Object> result = CommonUtils.getMap(res);
                if (result.get("status").toString().equals("1")) {
                    data = CommonUtils.getMap(result.get("data").toString());
                    // A zero delay still defers the view updates to the main thread, because the
                    // HTTP callback may arrive on another thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            headerBarView.setTitle(data.get("title").toString());
                            String content = data.get("content").toString();
                            // The content field is HTML, rendered by HtmlUtils rather than set as
                            // plain text.
                            HtmlUtils.setTextFromHtml(InfoActivity.this, mContent, content);
                        }
                    }, 0);
                }
            }

            @Override
            public void onError(String err) {
            }
        });
    }
}
