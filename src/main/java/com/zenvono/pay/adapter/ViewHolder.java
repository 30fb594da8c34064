/*
 * Caches the child views of one inflated row. The holder is attached as the row's tag, so a
 * recycled row hands back its own holder and each id is looked up with findViewById only once per
 * row.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用列表项的 ViewHolder：缓存 item 布局中查找过的控件，保存在 convertView 的 tag 里
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag link is what lets get() find this holder again when the list passes the row back
        // as convertView.
        convertView.setTag(this);
    }

    /**
     * convertView 为空时新建，否则取它上面的 ViewHolder
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes every recycled row was made here. A row carrying a different tag would fail this
        // cast.
        return (ViewHolder) convertView.getTag();
    }

    /**
     * 按 id 取 item 中的控件（查找一次后缓存）
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        // A missing id yields null. Because the cache then returns null too, that id is searched
        // again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
