/*
 * Builds the home screen: a search entry that opens SearchActivity, a scrollable tab strip bound
 * to a ViewPager of TabFragment pages, and a delayed prompt dialog. onCreateView inflates the
 * layout once per instance, then runs initTabData, initEvent and initSignDialog in that order.
 * initTabData takes the category list from the ACache entry "HomeTabList", or from the
 * "fuli/catelist" request when that entry is absent. It stores the list in tabList and posts
 * initView to the main-looper Handler, which turns each entry into a tab title and a TabFragment.
 * initSignDialog sends its own request, independent of the tab data.
 */
package com.branolin.wtzj.ui.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.branolin.wtzj.R;
import com.branolin.wtzj.SearchActivity;
import com.branolin.wtzj.adapter.HomePageAdapter;
import com.branolin.wtzj.components.LixianDialog;
import com.branolin.wtzj.components.SigninDialog;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.AdsUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

    /**
     * Category entries from the cache or the server. initView reads "name" from each one for the
     * tab title and "id" for that page's cid, in list order.
     */
    private List<Map<String, Object>> tabList;

    //所有的Tab标签名
    private List<String> tabIndicators;
    //每个Tab标签对应的Tabfragment
    private List<Fragment> tabFragments;
    //定义一个Viewpage的适配器
    private HomePageAdapter homePagerAdapter;

    private Context mContext;
    private TabLayout myTabLayout;
    private ViewPager myViewPager;

    /**
     * Bound to the main looper, so view work and dialogs posted from the HTTP callbacks run on the
     * main thread, whichever thread the callbacks arrive on.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * Non-null after the first onCreateView; initView and initEvent look up their views under it.
     */
    private View root;
    /**
     * Set in onCreateView before initTabData reads the tab list from it.
     */
    private ACache aCache;

    /**
     * 实例化对象的创建
     */
    public static HomeFragment newInstance() {
        // The arguments bundle stays empty; nothing in this fragment reads it.
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        L.e("homeCheckF:1");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained: a recreated activity gets a new instance whose views and context are its
        // own. The root check in onCreateView keeps one view tree per instance, so tabs are built
        // and requests are sent only once per instance.
        setRetainInstance(false);
    }

    /**
     * 初始化Fragment的View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is refreshed on every call while root is built only once; posted runnables read
        // the field when they run, so they use the latest context.
        mContext = getContext();
        if (null == root) {
            root = inflater.inflate(R.layout.fragment_home, container, false);
            // Must be set before initTabData, which reads the cached tab list from it.
            aCache = ACache.get(mContext);
            initTabData();
            initEvent();
            initSignDialog();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initTabData() {
        String cacheObj=aCache.getAsString("HomeTabList");
        // While the cached entry lives, the request below is never sent. The put in onSuccess
        // gives it 7200 seconds, after which the network path runs again.
        if(cacheObj!=null){
            tabList=CommonUtils.getList(cacheObj);
            // Posted rather than called directly, so initView runs on a later pass of the main
            // loop.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            },0);
        }
        else {
            Map<String,Object> param=new HashMap<>();
            // num is sent as an empty string. The token is read through CommonUtils.getSP here,
            // while initSignDialog reads it through SharedPreferencesUtils with a "" default.
            param.put("num","");
            param.put("userToken", CommonUtils.getSP(getContext(),"userToken"));
            HttpUtils.post("fuli/catelist", param, new HttpUtils.OnRequestCallBack() {
                @Override
                public void onSuccess(String msg) {
                    Map<String,Object> result= CommonUtils.getMap(msg);
                    // Only status "1" builds tabs and fills the cache. Any other status leaves the
                    // strip empty, like onError (which shows its message), and nothing here retries.
                    if (result.get("status").toString().equals("1")){
                        // 缓存两小时
                        aCache.put("HomeTabList",result.get("data").toString(),7200);
                        // tabList is set in the callback and read later by the posted initView, so
                        // it is complete before any tab is built.
                        tabList= CommonUtils.getList(result.get("data").toString());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The user may have left the screen before the reply came.
                                if (!isAdded()) return;
                                initView();
                            }
                        },0);
                    }
                }

                @Override
                public void onError(String msg) {
                    // Shows the server's error text for 2000 ms; no tabs are built and nothing is
                    // cached.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            T.showMiddle(mContext, msg, 2000);
                        }
                    });
                }
            });
        }

    }

    /**
     * Each call makes new lists and adds tabs to the existing layout, so it must run only once per
     * view tree. Tab i gets TabFragment.newInstance(i, id): a list of three entries yields pages
     * 0, 1 and 2 in tabList order.
     */
    private void initView(){
        myTabLayout = root.findViewById(R.id.tablayout);
        tabIndicators = new ArrayList<String>();
        //每个Tab标签对应的Viewpage
        tabFragments = new ArrayList<Fragment>();
        for(int i=0;i<tabList.size();i++){
            Map<String,Object> item=tabList.get(i);
            tabIndicators.add(item.get("name").toString());
            myTabLayout.addTab(myTabLayout.newTab().setText(item.get("name").toString()));
            tabFragments.add(TabFragment.newInstance(i,item.get("id").toString()));

        }
        myTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        myViewPager = root.findViewById(R.id.viewpager);
        // The pages are child fragments, held by this fragment's child FragmentManager and tied to
        // its lifecycle.
        homePagerAdapter = new HomePageAdapter(mContext, tabFragments, tabIndicators, getChildFragmentManager());
        myViewPager.setAdapter(homePagerAdapter);
        // Keeps one page on each side of the visible one alive, so moving to a neighbouring tab
        // finds its view already built.
        myViewPager.setOffscreenPageLimit(1);

        //将TabLayout和ViewPager关联起来
        myTabLayout.setupWithViewPager(myViewPager);
    }

    /**
     * 设置搜索入口的点击事件
     */
    public void initEvent() {
        // Needs root, so it is only called from onCreateView after inflation.
        LinearLayout linesearch =root.findViewById(R.id.linetosearch);
        linesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e("search");
                Intent intent =new Intent(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });
    }



    /**
     * Asks whether to prompt the user. Type "1" shows SigninDialog. Type "2" shows LixianDialog
     * only when count is above 50 (51 shows it, 50 does not). Either dialog opens 1000 ms later on
     * the main looper, unless the fragment has left its activity by then.
     */
    private void initSignDialog(){
        Map<String,Object> data = new HashMap<>();
        data.put("userToken", SharedPreferencesUtils.get(mContext,"userToken",""));
        HttpUtils.post("user/isshowsign", data, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String msg) {

                Map<String,Object> map= CommonUtils.getMap(msg);

                if(map.get("status").toString().equals("1")){
                    // "data" is a JSON string that is parsed a second time. Its "type" picks the
                    // dialog, and any type other than "1" or "2" shows nothing.
                    Map<String,Object> map2=CommonUtils.getMap(map.get("data").toString());
                    if(map2.get("type").toString().equals("1")){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                SigninDialog signDialog=new SigninDialog(mContext);
                                signDialog.show();
                            }
                        },1000);


                    }
                    else if (map2.get("type").toString().equals("2")){

                        // count is passed to LixianDialog both as the coin value and as the
                        // message text.
                        int count=Integer.parseInt(map2.get("count").toString());
                        L.e("Signin "+count);
                        if(count>50){
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    LixianDialog lixianDialog=new LixianDialog(mContext);
                                    lixianDialog.setCoin(count).setMessage(""+count)
                                    .setAdId(AdsUtils.DIALOG_LIXIAN_NATIVE)
                                    .setAdId2(AdsUtils.DIALOG_LIXIAN_REWARD)
                                    .show();
                                }
                            },1000);
                        }
                    }

                }
            }

            // Errors are ignored: no dialog and no message is shown.
            @Override
            public void onError(String msg) {

            }
        });

    }
}
