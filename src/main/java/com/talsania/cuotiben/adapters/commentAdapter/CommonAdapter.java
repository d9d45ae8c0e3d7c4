/*
 * Base ListView adapter over the list given to it. getView asks MyViewHolder.get for a row, which
 * inflates layoutId only when there is no row to recycle. It then passes the holder and the item
 * at that position to the subclass's convert. updata changes that same list and tells the view to
 * redraw.
 */
package com.talsania.cuotiben.adapters.commentAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView通用适配器: 每项用layoutId布局, 由convert填充
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    private int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    public abstract void convert(MyViewHolder holder, T item);

    public List<T> getmDatas() {
        return mDatas;
    }

    /**
     * @param isMore true时追加, false时替换
     */
    public void updata(List<T> datas, boolean isMore) {
        if (!isMore) {
            // mDatas must be modifiable, since replacing clears it and both cases add to it in
            // place.
            mDatas.clear();
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = MyViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
