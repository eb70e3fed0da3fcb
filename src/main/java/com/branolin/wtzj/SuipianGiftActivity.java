/*
 * Shows a set of gifts the user can pick from and submits the chosen one. initData loads the rules
 * text from the cached "Config" entry, then posts to "suipian/gifts" for four items. addGifts lays
 * them out on the main thread, two on the first row and the rest on the second. A tap records the
 * gift id in nowGift and highlights that item. The submit button sends the id to
 * "suipian/setsuipian"; on success it opens SuipianActivity with the returned key, title and info,
 * and closes this screen.
 */
package com.branolin.wtzj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolin.wtzj.components.CommonDialog;
import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.ACache;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.DisplayMetricsUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuipianGiftActivity extends BaseActivity {

    /**
     * Held so that runnables posted after a response can tell the screen is gone: onDestroy sets
     * it to null, and those runnables return early when they find null.
     */
    private Context mContext;

    /**
     * Tied to the main looper; the HTTP callbacks post every view change through it so views are
     * only touched on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ACache aCache;

    private HeaderBarView headerBarView;
    /**
     * Replaced in initData by the parsed "Config" cache string; the header's right button reads
     * its "suipian_info" entry as the rules dialog text.
     */
    private Map<String,Object> configData = new HashMap<>();
    /**
     * Each entry is a gift map with "id", "title" and "picurl". The whole list is replaced by each
     * successful response, and addGifts and initXiangzi both walk it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Id of the selected gift as a string; the empty string means nothing is chosen, which is what
     * the submit button checks.
     */
    private String nowGift;

    /**
     * Outer container that initXiangzi searches by tag; the two row layouts below hold the gift
     * views.
     */
    private LinearLayout giftBox;
    private LinearLayout giftLine1;
    private LinearLayout giftLine2;
    private TextView submitBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        aCache = ACache.get(this);

        setContentView(R.layout.activity_suipian_gift);
        DisplayMetricsUtils.setTranslucent(this);
        int statusHeight = DisplayMetricsUtils.getStatusHeight(this);

        // The appbar gets top padding equal to the status bar height so the header sits below the
        // translucent status bar.
        AppBarLayout appbar = findViewById(R.id.appbar);
        appbar.setPadding(0, statusHeight, 0, 0);

        // 注意要在setContentView之后
        headerBarView = findViewById(R.id.appbar_header);
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick() {
            @Override
            public void leftClick(View v) {
                finish();
            }

            @Override
            public void rightClick(View v) {
                // Single-button dialog; both button callbacks just dismiss it.
                CommonDialog commonDialog = new CommonDialog(mContext);

                commonDialog.setSingle(true)
                        .setTitle("规则")
                        .setMessage(configData.get("suipian_info").toString())
                        .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                commonDialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                            }
                        }).show();
            }
        });

        // Order matters: initView must find the rows before initData's response calls addGifts,
        // and initClick needs submitBtn.
        initView();

        initData();

        initClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;

        aCache = null;



        // The list is dropped here, but mContext stays the only field the posted runnables check.
        dataList 	= null;
    }


    private void initView() {
        giftBox     = findViewById(R.id.giftBox);
        giftLine1   = findViewById(R.id.giftLine1);
        giftLine2   = findViewById(R.id.giftLine2);
        submitBtn   = findViewById(R.id.submitBtn);
    }

    private void initData() {
        configData = CommonUtils.getMap(aCache.getAsString("Config"));
        nowGift = "";
        Map<String, Object> params = new HashMap<String, Object>();
        // Asks for page 1 with 4 items; addGifts puts at most two of them on the first row.
        params.put("num", 4);
        params.put("page", 1);
        params.put("userToken", SharedPreferencesUtils.get(this, "userToken", ""));

        HttpUtils.post("suipian/gifts", params , new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
                L.e("data:"+ body);

                Map data = CommonUtils.getMap(body);

                int status = Integer.parseInt(data.get("status").toString());

                // Statuses 1 and 2 both count as carrying a gift list; any other status leaves the
                // rows unchanged and shows nothing.
                if (status == 1 || status == 2) {
                    dataList = CommonUtils.getList(data.get("data").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addGifts();
                        }
                    });
                }
            }

            @Override
            public void onError(final String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) return;
                        T.showMiddle(mContext, msg, 2000);
                    }
                });
            }
        });
    }

    /**
     * Both rows are cleared first so a repeated call does not duplicate items. line1Count is the
     * smaller of size and 2. With 4 gifts, items 0 and 1 go to row one and items 2 and 3 go to row
     * two. With 1 gift, only item 0 is placed, because the second loop starts at j=2, which is
     * beyond size-1=0.
     */
    private void addGifts() {
        giftLine1.removeAllViews();
        giftLine2.removeAllViews();
        final int size = dataList.size();
        int line1Count = size < 2 ? size : 2;

        for(int i=0;i<=line1Count - 1;i++) {
            giftLine1.addView(addGift(dataList.get(i)));
        }

        for(int j=2;j<=size - 1;j++) {
            giftLine2.addView(addGift(dataList.get(j)));
        }
    }

    /**
     * Inflates one gift item and tags it "giftItem"+id so initXiangzi can find it again. The
     * weight of 1.0 makes items on a row share its spare width equally.
     */
    private View addGift( Map<String, Object> dataItem) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
        View v = LayoutInflater.from(this).inflate(R.layout.view_item_gift, null);
        v.setTag("giftItem"+dataItem.get("id").toString());
        v.setLayoutParams(layoutParams);

        final LinearLayout  itbg = v.findViewById(R.id.giftBg);
        final TextView text = v.findViewById(R.id.giftTxt);
        final ImageView giftImg = v.findViewById(R.id.giftImg);



        text.setText(dataItem.get("title").toString());

        String picUrl = dataItem.get("picurl").toString();
        // An empty picurl skips the Picasso load, leaving whatever image the item layout defines.
        if(!picUrl.equals("")) {
            Picasso.with(mContext).load(picUrl).into(giftImg);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every item is reset to the unselected background before this one is marked.
                // Reversing the order would let the reset wipe out the new highlight.
                nowGift = dataItem.get("id").toString();
                initXiangzi();
                itbg.setBackgroundResource(R.drawable.fragment_xiangzi2);

            }
        });
        return v;
    }
    public void initClick() {


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen, the user is prompted and no request is sent.
                if (nowGift.equals("")) {
                    T.showMiddle(mContext, "请选择您想要的奖品", 2000);
                } else {
                    setSuipian();
                }
            }
        });
    }

    /**
     * Sends the chosen id with the stored user token. Only status 1 leads anywhere; other statuses
     * and errors give the user no feedback.
     */
    private void setSuipian() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", nowGift);
        params.put("userToken", SharedPreferencesUtils.get(this, "userToken", ""));

        HttpUtils.post("suipian/setsuipian", params , new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String body) {
                L.e("data:"+ body);

                Map data = CommonUtils.getMap(body);

                int status = Integer.parseInt(data.get("status").toString());

                if (status == 1) {
                    final Map <String, Object> suipian = CommonUtils.getMap(data.get("data").toString());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            Intent intent = new Intent(mContext, SuipianActivity.class);
                            intent.putExtra("key", suipian.get("key").toString());
                            intent.putExtra("title", suipian.get("title").toString());
                            intent.putExtra("info", suipian.get("info").toString());
                            startActivity(intent);
                            // finish removes this screen, so backing out of SuipianActivity does
                            // not return to the gift picker.
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Resets every gift's background to the unselected drawable by finding each view through its
     * tag under giftBox. This relies on every dataList entry having a view, which addGifts builds
     * from the same list.
     */
    private void initXiangzi(){
        for(int i=0;i<=dataList.size()-1;i++){
            String oneId = "giftItem"+dataList.get(i).get("id").toString();
            LinearLayout onezongbg = giftBox.findViewWithTag(oneId).findViewById(R.id.giftBg);
            onezongbg.setBackgroundResource(R.drawable.fragment_xiangzi1);
        }
    }

}
