/*
 * Base list adapter that inflates the same row layout for every position and leaves binding to the
 * subclass's convert. Rows are recycled through ViewHolder. The data list is held by reference, so
 * subclasses replace or change mDatas and then ask the list to redraw.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每一项用同一个布局 layoutId，子类在 convert 中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> mDatas;
    protected final int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> mDatas) {
        this.context = context;
        this.layoutId = layoutId;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows.
        return mDatas == null ? 0 : mDatas.size();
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
        // Reuses the holder stored on a recycled row, or inflates layoutId when no row is passed
        // in.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 把 t 的数据绑定到 holder 的控件上
     */
    public abstract void convert(ViewHolder holder, T t);
}
