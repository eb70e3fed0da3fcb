/*
 * Shows reward items, each a map from the server, in a RecyclerView followed by one footer row
 * whose text follows showFlag. The row count is the data size plus one, the last position is
 * always the footer, and in a grid the footer spans the full width. Tapping an item branches on
 * its "is_use" value: "2" asks to confirm and then calls duihuan, "1" offers to switch tabs, and
 * anything else shows a coin-shortage dialog. duihuan posts a redeem request and hands each
 * outcome to the main-thread handler. updateList, resetData and setStatus change the data or the
 * footer state and then redraw the whole list.
 */
package com.branolin.wtzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.MainActivity;
import com.branolin.wtzj.R;
import com.branolin.wtzj.WebActivity;
import com.branolin.wtzj.components.FuliDialog;
import com.branolin.wtzj.components.InfoDialog;
import com.branolin.wtzj.components.NiceImageView;
import com.branolin.wtzj.util.ActivityUtils;
import com.branolin.wtzj.util.CommonUtils;
import com.branolin.wtzj.util.HttpUtils;
import com.branolin.wtzj.util.L;
import com.branolin.wtzj.util.SharedPreferencesUtils;
import com.branolin.wtzj.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuliAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Activity activity;
    private NormalHolder normalHolder;
    private FootHolder footHolder;
    /**
     * The constructor replaces this with the caller's list itself, so updateList appends into that
     * same list object until resetData swaps in a new one.
     */
    private List<Map<String,Object>> mDataList = new ArrayList<>();
    private int normalType = 0;//第一种item的类型

    private int footType = 1; //第二种ITEM类型

    /**
     * Any value other than 1 or 2 falls through to the "no data" text.
     */
    private int showFlag = 1; //1显示正在加载 2显示没有更多数据 3显示无数据

    /**
     * Bound to the main looper so the dialogs, toasts and navigation started from the request
     * callbacks run on the UI thread, whatever thread HttpUtils calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public FuliAdapter(List<Map<String,Object>> dataList, Context mContext, Activity mActivity){
        mDataList = dataList;
        context = mContext;
        activity = mActivity;
    }

    @Override
    public int getItemCount() {
        // With a null list only the footer row remains; otherwise, for example, 4 items give 5
        // rows with the footer at position 4.
        if (mDataList == null){
            return 1;
        }
        return mDataList.size()+1;
    }

    /**
     * Equals the footer's position, because the footer comes right after the last data row.
     */
    public int getRealLastPosition(){
        return  mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the footer, so every data row gets normalType.
        if (position == getItemCount()-1){
            return footType;
        } else {
            return normalType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class matches the type that onCreateViewHolder made from getItemViewType,
        // so this test picks the data or footer branch.
        if (holder instanceof NormalHolder){
            NormalHolder normalHolder = (NormalHolder) holder;
            // Items must be HashMap instances or the cast throws ClassCastException, and each key
            // read below must be non-null or toString throws NullPointerException.
            final HashMap item = (HashMap)mDataList.get(position);
            normalHolder.fuli_title.setText(item.get("title").toString());
            normalHolder.fuli_image.setImageURL(item.get("picurl").toString());
            normalHolder.fuli_coin.setText(item.get("price").toString()+"金币");
            normalHolder.fuli_count.setText("已兑换"+item.get("sold").toString()+"件");
            // A value of "1" or "2" shows the dui button and hides the get button; any other value
            // does the reverse.
            if (item.get("is_use").toString().equals("1") || item.get("is_use").toString().equals("2")){
                normalHolder.fuli_dui.setVisibility(View.VISIBLE);
                normalHolder.fuli_get.setVisibility(View.GONE);
            } else {
                normalHolder.fuli_dui.setVisibility(View.GONE);
                normalHolder.fuli_get.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind so a recycled view acts on its current item
            // and not on the previous one.
            normalHolder.fuli_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "2" leads to a confirmation dialog that shows the price and title, and only
                    // the positive button starts the redemption.
                    if (item.get("is_use").toString().equals("2")){
                        InfoDialog infoDialog = new InfoDialog(context);
                        infoDialog.setTitle("温馨提示")
                                .setMessage("是否使用"+item.get("price").toString()+"金币兑换《" + item.get("title").toString() +"》")
                                .setPositive("立即兑换")
                                .setOnClickBottomListener(new InfoDialog.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        infoDialog.dismiss();
                                        // The dialog is closed first, then the item's id is sent
                                        // as a string to the redeem request.
                                        duihuan(item.get("id").toString());
                                    }

                                    @Override
                                    public void onNegtiveClick() {}
                                }).show();
                    } else if (item.get("is_use").toString().equals("1")){
                        InfoDialog infoDialog = new InfoDialog(context);
                        infoDialog.setTitle("温馨提示")
                                .setMessage("稀有福利商品，兑换需达到" + item.get("hyd").toString() + "活跃度！")
                                .setPositive("增加活跃度")
                                .setOnClickBottomListener(new InfoDialog.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Switches the main screen to tab index 2 and then closes
                                        // the dialog.
                                        MainActivity.getMainActivity().setSelectedFragment(2);
                                        infoDialog.dismiss();
                                    }

                                    @Override
                                    public void onNegtiveClick() {}
                                }).show();
                    } else {
                        // Any "is_use" other than "1" or "2" shows the coin-shortage dialog, which
                        // has no confirm action.
                        FuliDialog fuliDialog = new FuliDialog(context);
                        fuliDialog.setTitle("有金币福利待领取")
                                .setMessage("您当前金币不足\n观看视频可以赚取金币").show();
                    }
                }
            });
        }
        else {
            FootHolder footHolder = (FootHolder) holder;
            // Footer text and spinner visibility follow showFlag, which setStatus or updateList
            // last set.
            if (showFlag == 1){
                footHolder.textView.setText("正在加载更多...");
                footHolder.progressBar.setVisibility(View.VISIBLE);
            } else if (showFlag == 2){
                footHolder.textView.setText("没有更多数据了...");
                footHolder.progressBar.setVisibility(View.GONE);
            } else {
                footHolder.textView.setText("暂无数据");
                footHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than normalType gets the footer layout.
        if (viewType == normalType){
            View view = LayoutInflater.from(context).inflate(R.layout.view_fuli_item,parent,false);
            return new NormalHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_footer,parent,false);
        return new FootHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager already set on the RecyclerView when the adapter attaches gets
        // the span rule; other managers are left as they are.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {//这里获取实例化控件
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            //这里重新实现的是spanSize，这是GridLayout控件里面一个横向量取多少的方法
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    //重新实现的是先判断当前条目的类型是不是最后一个类型，
                    //如果是的话就把它铺设成一行spanCount能被2整除，占两个，可被3整除占3个
                    if (i == getItemCount() - 1){
                        return gridLayoutManager.getSpanCount();
                    } else {
                        //不是的话它跟其他普通条目一样，占一个
                        return 1;
                    }
                }
            });
        }
    }

    class NormalHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout fuli_item;
        private NiceImageView fuli_image;
        private TextView fuli_title;
        private TextView fuli_coin;
        private TextView fuli_count;
        private TextView fuli_dui;
        private TextView fuli_get;

        public NormalHolder(View itemView) {
            super(itemView);
            fuli_item = itemView.findViewById(R.id.fuli_item);
            fuli_image = itemView.findViewById(R.id.fuli_image);
            fuli_title = itemView.findViewById(R.id.fuli_title);
            fuli_coin = itemView.findViewById(R.id.fuli_coin);
            fuli_count = itemView.findViewById(R.id.fuli_count);
            fuli_dui = itemView.findViewById(R.id.dui_button);
            fuli_get = itemView.findViewById(R.id.get_button);
        }
    }

    //刷新数据
    public void resetData(){
        // Swaps in a new empty list instead of clearing, so the caller's list stays as it was and
        // only the footer row is left.
        mDataList = new ArrayList<>();
        notifyDataSetChanged();
    }

    //修改脚布局显示的状态
    public void setStatus(int flag){
        // Only the footer reads showFlag, but the whole list is redrawn.
        showFlag = flag;
        notifyDataSetChanged();
    }

    //加载更多时，添加more数据到mDataList里面来
    public void updateList(List<Map<String,Object>> moreList, int flag){
        // A null moreList adds nothing, yet the flag is still updated and the list redrawn.
        if (moreList != null){  //传进来的数据不为空，就添加到mDataList里面来
            mDataList.addAll(moreList);
        }

        //根据新传进来的flag,修改状态
        showFlag = flag;
        notifyDataSetChanged();
    }

    class FootHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ProgressBar progressBar;

        public FootHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.footer_text);
            progressBar = itemView.findViewById(R.id.footer_progressbar);
            // Tints the indeterminate spinner with the app's primary colour.
            ColorStateList colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary));
            progressBar.setIndeterminateTintList(colorStateList);

            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Sends the item id and the stored userToken, which defaults to an empty string, to
     * "fuli/duihuan", and reacts to the reply on the main thread.
     */
    public void duihuan(String id) {
        L.e("duihuanID" + id);
        Map<String,Object> params = new HashMap<>();
        params.put("id",id);
        params.put("userToken",SharedPreferencesUtils.get(context, "userToken", ""));
        HttpUtils.post("fuli/duihuan", params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                Map<String,Object> ret = CommonUtils.getMap(res);
                // Status "1" means success, and the "data" field is parsed again as a map that
                // holds linktype and linkurl.
                if(ret.get("status").toString().equals("1")){
                    Map<String,Object> linkMap = CommonUtils.getMap(ret.get("data").toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Linktype "1" shows linkurl in a dialog, "2" opens it in WebActivity
                            // under the title "兑换成功", and any other value opens it with an
                            // ACTION_VIEW intent; the last two cast context to Activity.
                            if (linkMap.get("linktype").toString().equals("1")) {
                                new InfoDialog(context).setTitle("领取成功")
                                        .setMessage(String.valueOf(linkMap.get("linkurl"))).show();
                            } else if (linkMap.get("linktype").toString().equals("2")) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("url", linkMap.get("linkurl").toString());
                                params.put("title", "兑换成功");
                                ActivityUtils.switchTo((Activity) context, WebActivity.class, params);
                            } else {
                                Uri uri = Uri.parse(linkMap.get("linkurl").toString() );
                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                ActivityUtils.switchTo((Activity) context,intent);
                            }
                        }
                    });
                }else{
                    // On a non-"1" status, the server's "msg" is shown as a centred toast for 2000
                    // ms.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            T.showMiddle(context,ret.get("msg").toString(),2000);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // A transport error shows its message the same way as a failed status.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        T.showMiddle(context,msg,2000);
                    }
                });
            }
        });
    }
}
