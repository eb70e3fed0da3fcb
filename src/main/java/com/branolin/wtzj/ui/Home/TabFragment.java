/*
 * Shows one category's list, chosen by the "cid" argument, in a RecyclerView with pull-to-refresh
 * and load-more at the bottom. onCreateView inflates once per instance, wires the views in
 * initView and calls getData("load"). getData either restores the first page from the ACache entry
 * "HomeTabData_"+cid or posts "fuli/index" with page and num. It then hands the rows and status to
 * FuliAdapter on the main looper. The shared fields page and isLoading carry paging state between
 * calls: isLoading blocks a second request while one is running, and page moves one step for each
 * page shown.
 */
package com.branolin.wtzj.ui.Home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branolin.wtzj.R;
import com.branolin.wtzj.adapter.FuliAdapter;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment {

    private ACache aCache;
    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View root;
    private LinearLayoutManager layoutManager;
    private FuliAdapter dataAdapter;
    /**
     * Holds only the latest page received. Each reply replaces it, and that page is what
     * updateList receives.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Next page to request, starting at 1. A refresh sets it back to 1, and it advances after each
     * page shown, whether cached or fetched.
     */
    private int page = 1;
    /**
     * Rows per page, sent as "num".
     */
    private int num = 8;
    /**
     * True from the start of getData until its cache path returns or its callback finishes;
     * getData returns at once while it is set.
     */
    private boolean isLoading = false;
    private Handler mHandler=new Handler(Looper.getMainLooper());

    public static TabFragment newInstance(int index,String cid) {
        Bundle args = new Bundle();
        args.putString("cid",cid);
        args.putInt("index", index);
        TabFragment fragment = new TabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so a recreated activity rebuilds the page with its own views and adapter.
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context=getContext();
        aCache=ACache.get(context);
        if (null == root) {
            root = inflater.inflate(R.layout.fragment_home_tab, container, false);
            initView(root);
            // The first call takes the "load" branch, so a cached first page can show without a
            // request.
            getData("load");
        }
        return root;
    }

    protected void initView(View root) {
        swipeRefreshLayout=root.findViewById(R.id.refreshview);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData("init");
            }
        });
        // The pull distance, in pixels, that starts a refresh.
        swipeRefreshLayout.setDistanceToTriggerSync(100);

        recyclerView=root.findViewById(R.id.recycleview);
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        dataAdapter=new FuliAdapter(dataList,getActivity(),getActivity());
        recyclerView.setAdapter(dataAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView == null) {
                    return;
                }
                // Load-more fires only when scrolling stops with the last row visible. With 8 rows
                // (positions 0 to 7), it fires once the last visible position is 7.
                // visibleItemCount > 0 keeps an empty list from matching, since then both sides
                // are -1.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getData("load");
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * load: 加载更多，init：下拉刷新
     */
    private void getData(String type){
        // cid comes from newInstance's arguments. It selects both the request's category and the
        // cache key.
        String cid = getArguments().getString("cid");
        //防止重复加载
        if(isLoading)
            return;
        isLoading=true;
        // A refresh shows the spinner, restarts at page 1 and clears the adapter before
        // requesting.
        if(type=="init"){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            page=1;
            dataAdapter.resetData();
        }
        else {
            String cache=aCache.getAsString("HomeTabData_"+cid);
            // The cache serves only page 1. It is shown as status 1, page becomes 2 so the next
            // load-more asks the server for page 2, and no request is sent now.
            if(cache!=null&&page==1){
                page+=1;
                L.e("getCache:"+cid+" "+cache);
                dataList= CommonUtils.getList(cache);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dataAdapter.updateList(dataList, 1);

                    }
                });
                // Cleared here because this path returns before any callback could clear it.
                isLoading=false;
                return;
            }
        }

        L.e("getCache2:"+cid);
        Map<String,Object> param=new HashMap<>();
        Log.e("page",page+"   ");
        param.put("num",num);
        param.put("page",page);
        param.put("cid",cid);
        param.put("userToken", SharedPreferencesUtils.get(context,"userToken",""));
        //数据请求
        HttpUtils.post("fuli/index", param, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String msg) {
                final Map<String,Object> data= CommonUtils.getMap(msg);


                // Statuses 1 and 2 both carry rows and advance page, and the status is passed to
                // the adapter as is. Any other status shows no rows and sets the adapter's status
                // to 2.
                final int status=Integer.parseInt(data.get("status").toString());
                if (status==1||status==2){
                    page=page+1;
                    dataList =CommonUtils.getList(data.get("data").toString());

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dataAdapter.updateList(dataList, status);

                        }
                    });
                }
                else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dataAdapter.setStatus(2);
                        }
                    });
                }
                // The spinner is stopped after every reply, whatever its status.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });
                isLoading=false;
            }

            @Override
            public void onError(String error) {
                // On error page is not advanced, so the next load-more asks for the same page
                // again.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });
                isLoading=false;
            }
        });

    }
}
