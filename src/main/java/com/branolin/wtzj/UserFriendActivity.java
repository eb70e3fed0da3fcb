/*
 * Lists the user's friends page by page from "user/friendlist", eight per request. getData("init")
 * in onCreate loads the first page. The scroll listener calls getData("load") when scrolling stops
 * with the last item visible. isLoading keeps requests from overlapping, and page moves forward
 * after each status 1 or 2 response. Each page's list and status are handed to UserFriendAdapter
 * on the main thread.
 */
package com.branolin.wtzj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.adapter.UserFriendAdapter;
import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFriendActivity extends BaseActivity {

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a request is pending; getData returns at once while it is set, and both callbacks
     * clear it.
     */
    private boolean isLoading;

    private HeaderBarView headerBarView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private UserFriendAdapter dataAdapter;

    /**
     * page is the next page to request, starting at 1; num is the page size, set to 8 in onCreate.
     */
    private int page,num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_friend);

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


        page = 1;
        num  = 8;
        isLoading = false;

        initView();

        initEvent();

        getData("init");
    }


    private void initView() {



        recyclerView = findViewById(R.id.recycleview);
        // Kept in a field so the scroll listener can query visible positions and counts.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        dataAdapter = new UserFriendAdapter(dataList, this, this);
        recyclerView.setAdapter(dataAdapter);
        // 滑动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView == null) {
                    return;
                }
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                // Loads more only when at least one child is on screen and the last visible
                // position is the adapter's last index. For example, with 8 items, a last visible
                // position of 7 equals 8-1, so the next page is requested once scrolling goes
                // idle.
                if (itemCount > 0 && lastVisibleItemPosition == totalItemCount - 1) {
                    // 判断滚动到底部，并且是newState是静止时，加载下一页数据

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        getData("load");

                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }



    private void getData(final String status) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        // The initial load restarts at page 1 and clears the adapter before the request goes out.
        if(status == "init") {
            page = 1;
            dataAdapter.resetData();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("num", num);
        params.put("page", page);
        // The user token comes from shared preferences, with an empty string when none is stored.
        params.put("userToken",SharedPreferencesUtils.get(this,"userToken",""));

        HttpUtils.post("user/friendlist", params , new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
                L.e("data:" + body);

                Map data = CommonUtils.getMap(body);

                int status = Integer.parseInt(data.get("status").toString());

                // Statuses 1 and 2 both pass the page to updateList together with that status; any
                // other status sets the adapter status to 0 instead.
                if (status == 1||status == 2) {
                    page++;
                    // The field now holds only this response's page, not every friend loaded so
                    // far.
                    UserFriendActivity.this.dataList = CommonUtils.getList(data.get("data").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataAdapter.updateList(dataList,status);
                        }
                    });
                }else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataAdapter.setStatus(0);
                        }
                    });

                }



                // Cleared right after posting the update, not after the posted adapter update has
                // run.
                isLoading = false;
            }

            @Override
            public void onError(String msg) {

                // Errors only clear the flag; page is unchanged, so the next scroll to the bottom
                // asks for the same page again.
                isLoading = false;
            }
        });
    }

    private void initEvent() {


    }

}
