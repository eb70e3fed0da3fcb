/*
 * Shows a search screen whose suggestion words come from the cached "Config" entry, and pages
 * results from the "fuli/index" endpoint into a FuliAdapter list. Typing, the search button and
 * tapping a suggestion all set key and call getData("init"), which resets page to 1 and clears the
 * adapter. Reaching the last row while scrolling is idle calls getData("load") for the next page.
 * getData posts num, page, key and the stored userToken, and hands the reply to the adapter on the
 * main thread. The fields key, page and isLoading link these calls.
 */
package com.branolin.wtzj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.adapter.FuliAdapter;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    /**
     * Main-looper handler that moves HTTP replies back to the UI thread before the adapter is
     * touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ACache aCache;
    //组件
    private ImageView ivLeft;
    private EditText searchKey;
    private TextView searchBtn;
    private ConstraintLayout searchLayout;
    private RelativeLayout searchList;
    private RecyclerView recyclerView;
    private FuliAdapter dataAdapter;
    private LinearLayoutManager layoutManager;
    //数据
    private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
    /**
     * Next page to request: set back to 1 by an "init" search and raised by one after each reply
     * with status 1 or 2.
     */
    private int page =1;
    /**
     * Page size, sent as num with every request.
     */
    private int num =8;
    /**
     * Blocks overlapping requests. It is set before the post and cleared in both callbacks, so
     * calls made while a request is pending are dropped; a reply for an older key searches again.
     */
    private boolean isLoading = false;
    /**
     * Suggestion views built by addSearchText; their click listener finds the tapped word through
     * the index stored as each view's tag.
     */
    private TextView[] tvList;//搜索文字列表
    /**
     * Current search text. It is sent with each request and compared afterwards with the key that
     * request carried.
     */
    private String key;
    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // aCache must be set before initView, because addSearchText reads the "Config" entry from
        // it.
        aCache= ACache.get(this);
        initView();
        initEvent();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        aCache= null;
    }
    //组件
    private void initView(){
        ivLeft=findViewById(R.id.iv_left);
        searchKey=findViewById(R.id.search_key);
        searchBtn=findViewById(R.id.search_btn);
        searchLayout=findViewById(R.id.search_layout);
        searchList=findViewById(R.id.search_list);

        recyclerView= findViewById(R.id.recycleview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the empty dataList; later replies give it a newly parsed list
        // through updateList instead of changing this one.
        dataAdapter = new FuliAdapter( dataList,this,this);
        recyclerView.setAdapter(dataAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(recyclerView == null){
                    return;
                }
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();

                // Loads more only when scrolling has stopped with the final row visible. For
                // example, with 8 rows loaded, last visible position 7 equals totalCount-1.
                // itemCount>0 keeps a list with no attached rows from loading.
                if(itemCount>0&&lastVisibleItemPosition == totalCount-1&&newState == RecyclerView.SCROLL_STATE_IDLE){
                    getData("load");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        //搜索关键词
        addSearchText();
    }

    //组件事件
    private void initEvent(){
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //监听输入框内容改变
        searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every non-empty edit starts a new search. Edits made while a request is pending
                // update key, and its reply then searches for that key.
                if(!charSequence.toString().equals("")){
                    key = charSequence.toString();
                    getData("init");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                key = searchKey.getText().toString();
                // An empty field shows a 2000 ms toast instead of searching.
                if(key.equals("")){
                    T.showMiddle(SearchActivity.this,"请输入搜索内容",2000);
                }else{
                    getData("init");
                }
            }
        });
    }

    private void addSearchText(){
        int  width=DisplayMetricsUtils.getScreenWidth(this);
        // The config is stored as a string, parsed into a map, and its "search_words" value is
        // split on commas, giving one TextView per word.
        String configStr = aCache.getAsString("Config");
        L.e("config"+configStr);
        Map<String,Object> configMap = CommonUtils.getMap(configStr);
        String searchStr = configMap.get("search_words").toString();
        String[] words =searchStr.split(",");
        tvList =new TextView[words.length];
        int hang = -1;
        for (int i=0;i<words.length;i++) {
            L.e("config"+words[i]);
            tvList[i] = new TextView(this);
            // Ids start at 2000, so each suggestion gets a distinct id, i+2000.
            tvList[i].setId(i+2000);
            tvList[i].setText(words[i]);
            // Four cells per row. With width 1080, each cell is (1080-50)/4 = 257 px wide, and the
            // left margins 10+267*(i%4) give 10, 277, 544 and 811, so the last cell ends at 1068.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width-50)/4, DisplayMetricsUtils.dip2px(this,30));
            // hang rises at i = 0, 4, 8 and so on, so it equals i/4. topMargin therefore stacks
            // rows 20 px plus one 30 dp cell height apart.
            if(i%4==0){
                hang++;
            }
            layoutParams.leftMargin = 10+((width-50)/4+10)*(i%4);
            layoutParams.topMargin = 20+(20+DisplayMetricsUtils.dip2px(this,30))*(hang);
            searchList.addView(tvList[i],layoutParams);
        }
        //搜索文字的点击事件
        for (int i=0; i < tvList.length; i++) {
            tvList[i].setTag(i);
            tvList[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int j = (int)v.getTag();
                    key = tvList[j].getText().toString();
                    // setText fires the text watcher, which already starts a search. The next call
                    // then stops at the isLoading check.
                    searchKey.setText(key);
                    getData("init");
                }
            });
        }

    }
    //隐藏文字显示内容
    private void getData(final String types){
        //隐藏搜索框，显示搜索结果
        searchLayout.setVisibility(View.GONE);
        // The view switches to the results list before the isLoading check, so even a dropped call
        // still shows the list.
        recyclerView.setVisibility(View.VISIBLE);
        if(isLoading){
            return;
        }
        isLoading = true;
        // "init" starts again from page 1 with an empty adapter; "load" keeps the current page.
        if(types == "init"){
            page = 1;
            dataAdapter.resetData();
        }
        //设置请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("num",num);
        params.put("page",page);
        params.put("key",key);
        params.put("userToken", CommonUtils.getSP(this,"userToken"));
        HttpUtils.post("fuli/index", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                L.e("data:"+data);
                Map<String,Object> maps = CommonUtils.getMap(data);
                // Status 1 or 2 counts as data: the page advances and the status goes to
                // updateList. Any other status sets the adapter status to 0.
                int status = Integer.parseInt(maps.get("status").toString());
                if(status ==1||status ==2) {
                    page++;
                    // The list is parsed on the callback's thread, and only the adapter update is
                    // posted to the main thread.
                    dataList= CommonUtils.getList(maps.get("data").toString());
                    //显示到列表控件中
                    mHandler.post(new Runnable() {
                        public void run() {
                            dataAdapter.updateList(dataList,status);
                            isLoading = false;
                            // params is captured from the request, so a key changed mid-request
                            // starts a fresh search. For example, typing "ab" while "a" is pending
                            // shows the "a" results, clears isLoading, then searches for "ab".
                            if (!key.equals(params.get("key"))) getData("init");
                        }
                    });
                }else{
                    mHandler.post(new Runnable() {
                        public void run() {
                            dataAdapter.setStatus(0);
                            isLoading = false;
                            if (!key.equals(params.get("key"))) getData("init");
                        }
                    });
                }
            }

            @Override
            public void onError(String data) {
                // An error only clears the flag: the list stays as it was and nothing is retried.
                isLoading = false;
            }
        });
    }
}
