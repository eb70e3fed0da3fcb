/*
 * Feeds a RecyclerView with rows built from string-keyed maps (username, headimgurl, addtime),
 * followed by one trailing footer row whose text and spinner show a load state. getItemCount
 * always reports one more than the list size, or 1 when the list is null, and getItemViewType
 * marks that last position as the footer; onCreateViewHolder and onBindViewHolder both branch on
 * that split. Callers page the list through updateList, which appends a page and sets the state in
 * one call. setStatus changes only the footer, and resetData empties the rows before a fresh first
 * load. Each of these rebinds everything through notifyDataSetChanged.
 */
package com.branolin.wtzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.R;
import com.branolin.wtzj.components.NiceImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * May be null when the constructor is given null; getItemCount and updateList both allow for
     * that.
     */
    private List<Map<String,Object>> mDataList=new ArrayList<>();
//    上拉加载更多相关变量
    private int normalType=0; // 第一种ViewType,正常的item
    private int footType=1; // 第二种ViewType，底部的提示View
    /**
     * Read only when the footer is bound; any value other than 1 or 2 falls to the third text with
     * the spinner hidden.
     */
    private int showFlag=1;//1：正在加载，2：加载完毕，3：暂无数据
    private FootHolder footHolder;
    private NormalHolder normalHolder;
    private Context context;
    private Activity activity;

    public UserFriendAdapter(List<Map<String, Object>> mDataList, Context context, Activity activity) {
        this.mDataList = mDataList;
        this.context = context;
        this.activity=activity;
    }

    @Override
    public int getItemCount() {
        // Example: with 3 maps the count is 4, positions 0..2 are rows and 3 is the footer; a null
        // list still shows the lone footer.
        return mDataList==null?1:mDataList.size()+1;
    }
    //获取最后一个item的position
    public int getRealLastPosition() {
        // Equals the footer's adapter position, since rows fill 0..size-1.
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
//        如果是最后一个item，则返回底部提示View的类型
        if (position == getItemCount() - 1) {
            return footType;
        } else {
            return normalType;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalHolder) {
            NormalHolder normalViewHolder = (NormalHolder) holder;
            // position is always below the list size here, because only the footer sits at size;
            // each element must be a HashMap whose three keys below hold non-null values.
            HashMap<String,Object>userInfo=(HashMap<String,Object>)mDataList.get(position);
            normalViewHolder.itemName.setText(userInfo.get("username").toString());
            normalViewHolder.itemPic.setImageURL(userInfo.get("headimgurl").toString());
            normalViewHolder.itemTime.setText(userInfo.get("addtime").toString());
            //      好友条目点击事件
            normalViewHolder.friendItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
//          上拉加载更多底部
            FootHolder footViewHolder = (FootHolder) holder;
            // Each branch sets both the text and the spinner, because a recycled footer view keeps
            // whatever its previous bind left.
            if(showFlag ==1){
                footViewHolder.textView.setText("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a...");
                footViewHolder.progressBar.setVisibility(View.VISIBLE);
            }else if(showFlag ==2){
                footViewHolder.textView.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86...");
                footViewHolder.progressBar.setVisibility(View.GONE);
            }else{
                footViewHolder.textView.setText("\u6682\u65e0\u6570\u636e");
                footViewHolder.progressBar.setVisibility(View.GONE);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than normalType gets a footer holder, and footType is the only other
        // value returned.
        if (viewType == normalType) {
            return new NormalHolder(LayoutInflater.from(context).inflate(R.layout.view_item_friend, parent, false));
        }
        return new FootHolder(LayoutInflater.from(context).inflate(R.layout.view_footer,parent,false));
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();
        // The span lookup lets the footer take every column of a grid while each row takes one
        // cell; other layout managers are left unchanged.
        if(layoutManager instanceof GridLayoutManager){
            ((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 3 and 5 rows, position 5 gets 3 spans and
                    // positions 0..4 get 1 each.
                    if (position==getItemCount()-1){
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    }else{
                        return 1;
                    }
                }
            });
        }
    }
    //   清空重置List,满足切换首次加载
    public void resetData(){
        // Assigns a new list instead of clearing, so the caller's original list keeps its
        // contents; showFlag is untouched, so the footer keeps its last state.
        mDataList=new ArrayList<>();
        notifyDataSetChanged();
    }
    //更改加载底部item的状态
    public void setStatus(int showFlag){
        this.showFlag=showFlag;
        notifyDataSetChanged();
    }
    //为adapter添加新数据
    public void updateList(List<Map<String,Object>> list,int showFlag){
        // A null page only changes the state, e.g. updateList(null, 2) keeps the rows and shows
        // the state-2 footer.
        if(list!=null){
            // This appends to the current list, which is the caller's own list until resetData
            // runs; a null list from the constructor is replaced first.
            if(mDataList==null) mDataList=new ArrayList<>();
            mDataList.addAll(list);
        }
        // The state is set after the append so the single notify below redraws rows and footer
        // together.
        this.showFlag=showFlag;
        notifyDataSetChanged();
    }

    /**
     * Finds the row's views once per inflated item, so binding only has to set values.
     */
    class NormalHolder extends RecyclerView.ViewHolder {
        private LinearLayout friendItem;
        private NiceImageView itemPic;
        private TextView itemName;
        private TextView itemTime;
        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            friendItem=itemView.findViewById(R.id.friendItem);
            itemPic=itemView.findViewById(R.id.itemPic);
            itemName=itemView.findViewById(R.id.itemName);
            itemTime=itemView.findViewById(R.id.itemTime);
        }
    }
    //    底部提示View
    class FootHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ProgressBar progressBar;
        public FootHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.footer_text);
            progressBar = itemView.findViewById(R.id.footer_progressbar);
            //设置 progress颜色
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }
}
