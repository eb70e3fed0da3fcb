/*
 * Hosts a web page in an AgentWeb view, with the page URL and an optional header title taken from
 * the launching intent's extras. When a URL is present, it loads the page, turns on DOM storage,
 * and registers an AndroidInterface object under the JavaScript name "android". Page scripts can
 * then show a toast or report a finished task by id, which updates state through NetDataUtils and
 * broadcasts an EventBusResult. Without a URL the web view is never created.
 */
package com.branolin.wtzj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.model.EventBusResult;
import com.branolin.wtzj.util.EventBusUtils;
import com.branolin.wtzj.util.NetDataUtils;
import com.branolin.wtzj.util.T;
import com.just.agentweb.AgentWeb;

public class KefuActivity extends BaseActivity {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private HeaderBarView headerBarView;
    private AgentWeb agentWeb;
    private LinearLayout webLayout;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_kefu);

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
        // The extras bundle is read directly in initView, so this screen expects to be launched
        // with extras.
        bundle = getIntent().getExtras();

        initView();
    }

    private void initView() {
        webLayout = findViewById(R.id.webLayout);
        String title = bundle.getString("title");
        if (title != null) {
            headerBarView.setTitle(title);
        }
        String url = bundle.getString("url");
        if (url != null) {
            agentWeb = AgentWeb.with(this)
                    .setAgentWebParent(webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .createAgentWeb()
                    .ready()
                    .go(url);
            // Registered after the load call; page scripts reach these methods as
            // window.android.mtoast(...) and window.android.finishTask(...).
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(agentWeb, mContext));
            agentWeb.getAgentWebSettings().getWebSettings().setDomStorageEnabled(true);
        }
    }



    public class AndroidInterface {
        private AgentWeb agent;
        private Context context;

        public AndroidInterface(AgentWeb agent, Context context) {
            this.agent = agent;
            this.context = context;
        }

        /**
         * WebView calls JavaScript interface methods off the main thread, so the toast is posted
         * to the main-thread handler.
         */
        @JavascriptInterface
        public void mtoast(final String txt) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    T.showMiddle(context, txt, 2000);
                }
            });
        }

        /**
         * Records the task id through NetDataUtils with type "3", then posts a "chuang" event so
         * other subscribers can react; this runs on the JavaScript bridge thread.
         */
        @JavascriptInterface
        public void finishTask(String id) {
            NetDataUtils.setChuang(context, "3", id);
            EventBusUtils.post(new EventBusResult("chuang", ""));
        }
    }
}
