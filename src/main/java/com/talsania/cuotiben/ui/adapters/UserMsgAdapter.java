/*
 * Shows user messages as rows of title, intro and creation time, inflated from a fixed item
 * layout. addData either replaces the held list or appends to it, and then refreshes everything.
 * getData and getmData both return that same list. Row taps are forwarded to an optional listener
 * with the bound position.
 */
package com.talsania.cuotiben.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.UserMessage;
import com.obbelix.utils.LogUtils;

import java.util.List;

/**
 * <功能简述> 绑定设置消息
 */
public class UserMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserMessage> mData;

    private OnRecyclerViewItemClickListener mListener;

    public List<UserMessage> getData() {
        return mData;
    }

    /**
     * Null or empty input is only logged and changes nothing. When isMore is set and a list is
     * already held, the new messages are appended to that list object. Otherwise the given list
     * reference becomes the data.
     */
    public void addData(List<UserMessage> data, boolean isMore){
        if (data != null && !data.isEmpty()) {
            if (isMore) {
                if (mData != null) {
                    mData.addAll(data);
        } else {
                    mData = data;
                }
            } else {
                mData = data;
            }

            notifyDataSetChanged();
        } else {
            LogUtils.e("data is null!!!");
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.activity_msg_centre_item,
                                           parent,
                                           false);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final MsgViewHolder holder = (MsgViewHolder) viewHolder;

        // No null check is made on the entry, so every element in mData is expected to be
        // non-null.
        UserMessage userMessage = mData.get(position);
        holder.mTvTitle.setText(userMessage.getTitle());
        holder.mTvDetails.setText(userMessage.getIntro());
        holder.mTvTime.setText(userMessage.getCreatTimeStr());
        // A click listener is attached only if one is registered at bind time. A listener set
        // later reaches only rows bound after that.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(holder.itemView,
                                          position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows, so onBindViewHolder is never called before data arrives.
        return mData != null ? mData.size() : 0;
    }

    public List<UserMessage> getmData() {
        return mData;
    }
    
    /**
     * Caches the three text views of a message row, so binding does not search the view tree
     * again.
     */
    class MsgViewHolder extends RecyclerView.ViewHolder {
        
        public TextView mTvTitle;
        public TextView mTvDetails;
        public TextView mTvTime;
        
        public MsgViewHolder(View itemView) {
            super(itemView);
            
            mTvTitle = (TextView) itemView.findViewById(R.id.user_msg_item_tv_title);
            mTvDetails = (TextView) itemView.findViewById(R.id.user_msg_item_tv_details);
            mTvTime= (TextView) itemView.findViewById(R.id.user_msg_item_tv_time);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
