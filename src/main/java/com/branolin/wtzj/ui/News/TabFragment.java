/*
 * Shows one category's news, taken from the "cid" argument, as a paged list with pull-to-refresh
 * and load-more at the bottom. Every request goes through getData: "init" restarts at page 1 and
 * clears the adapter, while "load" fetches the next page. The isLoading flag keeps only one
 * request in flight; it is set before posting and cleared in both callbacks. Replies reach
 * NewsAdapter through mHandler on the main looper, either as a page of entries with its status or
 * as status 2 when the server answers with anything else.
 */
package com.branolin.wtzj.ui.News;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branolin.wtzj.R;
import com.branolin.wtzj.adapter.NewsAdapter;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment {
    private View root;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NewsAdapter dataAdapter;
    private LinearLayoutManager layoutManager;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Next page number to request. It starts at 1, is reset to 1 by a refresh, and grows only
     * after an accepted reply, so a failed request asks for the same page again.
     */
    private int page = 1;
    /**
     * Page size sent as "num" with every request.
     */
    private int num = 8;
    /**
     * True while a request is outstanding. Refresh and scroll triggers that arrive meanwhile are
     * dropped, not queued.
     */
    private boolean isLoading = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static TabFragment newInstance(String cid) {
        Bundle args = new Bundle();
        args.putString("cid", cid);
        TabFragment fragment = new TabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its first page load happen once per instance; a recreated view reuses root
        // without fetching again.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_news_tab, container, false);
            initView();
            getData("load");
        }
        return root;
    }

    private void initView() {
        swipeRefreshLayout = root.findViewById(R.id.refreshview);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData("init");
            }
        });
        // A pull of 100 px triggers the refresh.
        swipeRefreshLayout.setDistanceToTriggerSync(100);

        recyclerView = root.findViewById(R.id.recycleview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        dataAdapter = new NewsAdapter(dataList, getActivity());
        recyclerView.setAdapter(dataAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView == null) return;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Fires when the list settles with its last item on screen. For example, with 8
                // items, position 7 == 8 - 1 and state IDLE loads page 2. The visibleItemCount
                // check stops an empty list, where -1 == 0 - 1, from triggering.
                if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount-1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getData("load");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void getData(String type) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // "init" comes only from pull-to-refresh; the first and later loads pass "load".
        if (type == "init") {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            page = 1;
            // The adapter is cleared before the request, so a refresh starts from an empty list
            // even if the request then fails.
            dataAdapter.resetData();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("num", num);
        params.put("page", page);
        params.put("cid", getArguments().getString("cid"));
        params.put("userToken", CommonUtils.getSP(getContext(), "userToken"));
        HttpUtils.post("news/index", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String requestJson) {
                Map<String, Object> result = CommonUtils.getMap(requestJson);
                int status = Integer.parseInt(result.get("status").toString());
                // Both 1 and 2 count as success: the page advances and the status goes on to the
                // adapter with the data.
                if (status == 1 || status == 2) {
                    page++;
                    // dataList now holds just the page received, and this list is what updateList
                    // gets.
                    dataList = CommonUtils.getList(result.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataAdapter.updateList(dataList, status);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any other status marks the adapter with status 2 and leaves page
                            // unchanged.
                            dataAdapter.setStatus(2);
                        }
                    });
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                // Cleared on the callback's thread right after posting the UI updates, so the next
                // scroll or refresh can start a request.
                isLoading = false;
            }
            @Override
            public void onError(String result) {
                // On error only the spinner is hidden; page is not advanced, so the next trigger
                // retries the same page.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                isLoading = false;
            }
        });
    }
}
