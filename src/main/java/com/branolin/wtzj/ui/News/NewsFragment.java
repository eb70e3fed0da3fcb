/*
 * Builds a scrollable tab bar of news categories, each backed by its own TabFragment page in a
 * ViewPager. On the first view creation it reads the category list from ACache under "NEWSCATE".
 * If nothing is cached, it posts to "news/catelist" and keeps the reply's data for two hours
 * before building the tabs. Tab building in initView always runs through mHandler on the main
 * looper, after tabList has been set. The inflated root is kept in a field, so later onCreateView
 * calls reuse the same view and skip loading again.
 */
package com.branolin.wtzj.ui.News;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.branolin.wtzj.R;
import com.branolin.wtzj.adapter.NewsPageAdapter;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment {
    private Context mContext;
    private View root;
    private TabLayout myTabLayout;
    private ViewPager myViewPager;
    private NewsPageAdapter newsPageAdapter;
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    private List<Map<String, Object>> tabList;
    private ACache aCache;
    /**
     * Bound to the main looper, so both the cached path and the network reply build views on the
     * UI thread, whatever thread the HTTP callback runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static NewsFragment newInstance() {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained: a recreated activity gets a new instance, so root and the built tabs never
        // outlive their activity.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        // Only the first call inflates and loads; later calls return the same view with its tabs
        // already built, so initTabData runs once per instance.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_news, container, false);
            L.e("newsCheck:1");
            aCache = ACache.get(mContext);

            initTabData();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
        aCache = null;
    }

    private void initTabData() {
        // A null result means no usable cached entry and falls through to the network request.
        String cacheTabDataStr = aCache.getAsString("NEWSCATE");
        if (cacheTabDataStr != null) {
            tabList = CommonUtils.getList(cacheTabDataStr);
            // Posted even on a cache hit, so initView runs only after onCreateView has returned
            // root to the fragment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("num", "");
            params.put("userToken", CommonUtils.getSP(getContext(), "userToken"));
            HttpUtils.post("news/catelist", params, new HttpUtils.OnRequestCallBack() {
                @Override
                public void onSuccess(String requestJson) {
                    Map<String, Object> result = CommonUtils.getMap(requestJson);
                    String status = result.get("status").toString();
                    // Only status "1" builds tabs and fills the cache. Any other status or an
                    // error leaves the tab bar empty until the next load.
                    // aCache is null once the fragment is destroyed (onDestroy); the reply is dropped.
                    if (status.equals("1") && aCache != null) {
                        // The time is in seconds: 2 * 60 * 60 = 7200, so the category list is
                        // fetched again after two hours.
                        aCache.put("NEWSCATE", result.get("data").toString(), 2 * 60 * 60);
                        tabList = CommonUtils.getList(result.get("data").toString());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The post can run after the fragment has been detached, and then
                                // building views and a child fragment manager must be skipped.
                                if (!isAdded()) return;
                                initView();
                            }
                        });
                    }
                }

                @Override
                public void onError(String result) {
                }
            });
        }
    }

    /**
     * Needs tabList set; each entry must carry "name" and "id". The name becomes both the
     * indicator text and the tab label, and the id becomes the cid of that tab's page.
     */
    private void initView() {
        myTabLayout = root.findViewById(R.id.tablayout);
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();

        // 分类列表
        for (int i = 0; i < tabList.size(); i++) {
            Map<String, Object> tabData = tabList.get(i);
            tabIndicators.add(tabData.get("name").toString());
            myTabLayout.addTab(myTabLayout.newTab().setText(tabData.get("name").toString()));
            tabFragments.add(TabFragment.newInstance(tabData.get("id").toString()));
        }

        //设置tab为可滚动模式
        myTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        myViewPager = root.findViewById(R.id.viewpager);
        // The child fragment manager nests the page fragments under this fragment rather than the
        // activity.
        newsPageAdapter = new NewsPageAdapter(tabFragments, tabIndicators, getChildFragmentManager());
        myViewPager.setAdapter(newsPageAdapter);

        // Keeps one page on each side of the current one alive, so switching to a neighbour tab
        // does not recreate its list.
        myViewPager.setOffscreenPageLimit(1);

        //将TabLayout和ViewPager关联起来
        myTabLayout.setupWithViewPager(myViewPager);
    }
}
