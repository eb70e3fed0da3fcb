/*
 * Shows news entries, each a map from the server, in a RecyclerView followed by one footer row
 * whose text follows showFlag. The row count is the data size plus one, the last position is
 * always the footer, and in a grid the footer spans the full width. Tapping an entry opens
 * NewsDetailActivity with the entry's id. updateList, resetData and setStatus change the data or
 * the footer state and then redraw the whole list.
 */
package com.branolin.wtzj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branolin.wtzj.NewsDetailActivity;
import com.branolin.wtzj.R;
import com.branolin.wtzj.components.NiceImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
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

    public NewsAdapter(List<Map<String,Object>> dataList, Context mContext){
        mDataList = dataList;
        context = mContext;
    }

    @Override
    public int getItemCount() {
        // With a null list only the footer row remains; otherwise, for example, 3 items give 4
        // rows with the footer at position 3.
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
        if (position == getItemCount()-1){
            return footType;
        } else {
            return normalType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalHolder){
            NormalHolder normalHolder = (NormalHolder) holder;
            // Items must be HashMap instances or the cast throws, and title, picurl, hits and id
            // must be non-null or toString throws NullPointerException.
            final HashMap item = (HashMap)mDataList.get(position);
            normalHolder.news_title.setText(item.get("title").toString());
            normalHolder.news_image.setImageURL(item.get("picurl").toString());
            normalHolder.news_hits.setText(item.get("hits").toString());
            // Set on every bind so a recycled row opens its current entry.
            normalHolder.news_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(context,NewsDetailActivity.class);
                    // The NEW_TASK flag lets startActivity work when context is not an Activity.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("id",item.get("id").toString());
                    context.startActivity(it);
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
            View view = LayoutInflater.from(context).inflate(R.layout.view_news_item,parent,false);
            return new NormalHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_footer,parent,false);
        return new FootHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager already set on the RecyclerView when the adapter attaches gets
        // the span rule.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {//这里获取实例化控件
            //这里重新实现的是spanSize，这是GridLayout控件里面一个横向量取多少的方法
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    //重新实现的是先判断当前条目的类型是不是最后一个类型，
                    //如果是的话就把它铺设成一行spanCount能被2整除，占两个，可被3整除占3个
                    if (i == getItemCount() - 1){
                        return ((GridLayoutManager)layoutManager).getSpanCount();
                    } else {
                        //不是的话它跟其他普通条目一样，占一个
                        return 1;
                    }
                }
            });
        }
    }

    class NormalHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout news_item;
        private NiceImageView news_image;
        private TextView news_title;
        private TextView news_hits;

        public NormalHolder(View itemView) {
            super(itemView);
            news_item = itemView.findViewById(R.id.news_item);
            news_image = itemView.findViewById(R.id.news_image);
            news_title = itemView.findViewById(R.id.news_title);
            news_hits = itemView.findViewById(R.id.news_hits);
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

}
