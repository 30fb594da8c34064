/*
 * Serves a fixed list of prebuilt views as pager pages. A page is added to the container when the
 * pager asks for it and removed when the pager releases it, and the view itself serves as the page
 * key. titles must have at least as many entries as views.
 */
package com.zenvono.pay.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一组现成 View 的分页适配器，第 i 页是 views.get(i)，标题是 titles[i]
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> views;
    private final String[] titles;

    public ViewPagerAdapter(List<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so destroyItem must have removed it before the pager
        // asks for this page again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
