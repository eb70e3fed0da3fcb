/*
 * Shows the same category list as TabFragment, built on LazyFragment hooks. getContentViewId
 * supplies the layout, initView wires the views, and initData starts with getData("init"), which
 * resets the adapter and fetches page 1. The instance is retained when the activity is recreated.
 * getData behaves differently here: on a load-more at page 1 with a cached entry, the cache is
 * shown and the request for page 1 is still sent. The spinner is stopped after a successful reply
 * only for a refresh, and after any error.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branolin.wtzj.R;
import com.branolin.wtzj.adapter.FuliAdapter;
import com.branolin.wtzj.components.LazyFragment;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFragment2 extends LazyFragment {


    private ACache aCache;
    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View root;
    private LinearLayoutManager layoutManager;
    private FuliAdapter dataAdapter;
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private int page = 1;
    private int num = 8;
    private boolean isLoading = false;
    private Handler mHandler=new Handler(Looper.getMainLooper());



    public static TabFragment2 newInstance(int index,String cid) {
        Bundle args = new Bundle();
        args.putString("cid",cid);
        args.putInt("index", index);
        TabFragment2 fragment = new TabFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained: the same instance, with its page, dataList and isLoading, carries over when
        // the activity is recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // context and aCache are set before the parent call, so they are ready if initView or
        // initData runs during it.
        context=getContext();
        aCache=ACache.get(context);
        L.e("test123");
        return super.onCreateView(inflater, container,  bundle);

    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        swipeRefreshLayout=root.findViewById(R.id.refreshview);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData("init");
            }
        });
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
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Load-more fires only when scrolling stops with the last row visible. With 8
                // rows, that means last visible position 7 = 8 - 1. An empty list is excluded by
                // visibleItemCount > 0.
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

    @Override
    protected void initData() {
        super.initData();
        L.e("test456");
        // The first load is a refresh, so it shows the spinner and always asks the server for page
        // 1 without reading the cache.
        getData("init");
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * load: 加载更多，init：下拉刷新
     */
    private void getData(String type){
        // cid comes from newInstance's arguments and keys both the request and the cache entry.
        String cid = getArguments().getString("cid");
        //防止重复加载
        if(isLoading)
            return;
        isLoading=true;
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
            // The cached rows are shown as status 1, but page stays 1 and the method goes on. The
            // request below therefore asks for page 1 as well, and its reply then moves page to 2.
            if(cache!=null&&page==1){
                dataList= CommonUtils.getList(cache);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dataAdapter.updateList(dataList, 1);

                    }
                });

            }
        }

        Map<String,Object> param=new HashMap<>();
        Log.e("page",page+"   ");
        param.put("num",num);
        param.put("page",page);
        param.put("cid",cid);
        // The token is read through CommonUtils.getSP, unlike TabFragment, which uses
        // SharedPreferencesUtils with a "" default.
        param.put("userToken", CommonUtils.getSP(getContext(),"userToken"));
        //数据请求
        HttpUtils.post("fuli/index", param, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String msg) {
                final Map<String,Object> data= CommonUtils.getMap(msg);


                final int status=Integer.parseInt(data.get("status").toString());
                // Statuses 1 and 2 both bring rows and advance page. Other statuses show no rows
                // and set the adapter's status to 2.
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
                // Only a refresh turned the spinner on, so only a refresh turns it off here.
                if(type=="init")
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
                // An error turns the spinner off for either type and leaves page unchanged, so the
                // next load-more repeats the same page.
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

    @Override
    protected int getContentViewId() {
        // The same layout TabFragment inflates; it holds the refreshview and recycleview ids that
        // initView looks up.
        return R.layout.fragment_home_tab;
    }
}
