/*
 * Shows one article picked by the "id" intent extra. It posts that id to "news/detail". When the
 * status is "1", it keeps the returned map and, on the main thread, sets the header title and
 * renders its "content" HTML into txt_content. A request error is shown as a message; any other
 * status shows nothing.
 */
package com.branolin.wtzj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HtmlUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.T;

import java.util.HashMap;
import java.util.Map;

public class TaskDetailActivity extends BaseActivity {

	/**
	 * Read from the intent and sent as the only request parameter; no user token goes with this
	 * request.
	 */
	private String id;

    private Handler   mHandler = new Handler(Looper.getMainLooper());
	private HeaderBarView headerBarView;
    /**
     * Filled only by a successful response; initView reads it, so it must run only after that.
     */
    private Map<String, Object>  data;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
		id = getIntent().getStringExtra("id");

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
		initData();
	}

	private void initData() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		HttpUtils.post("news/detail", params , new HttpUtils.OnRequestCallBack() {
			@Override
			public void onSuccess(String body) {
				Map  data = CommonUtils.getMap(body);
				String status = data.get("status").toString();
				// Status is compared as the string "1", so the value is never parsed as a number
				// here.
				if (status.equals("1")) {
					TaskDetailActivity.this.data = CommonUtils.getMap(data.get("data").toString());

					mHandler.post(new Runnable() {
						@Override
						public void run() {
                            initView();
						}
					});
				}
			}

			@Override
			public void onError(final String msg) {
				// Errors are shown for 2000 ms; the header keeps its layout title.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						T.showMiddle(TaskDetailActivity.this, msg, 2000);
					}
				});
			}
		});
	}

    private void initView() {
        TextView txt_content = findViewById(R.id.txt_content);
        headerBarView.setTitle(data.get("title").toString());

        HtmlUtils.setTextFromHtml(this, txt_content, data.get("content").toString());
    }

}
