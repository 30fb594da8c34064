/*
 * A paged ListView with a simple pull-to-refresh and load-more. The constructor adds a header hint
 * and a FooterView. onTouchEvent measures the vertical distance between finger down and up. A long
 * enough pull down at the top calls onRefresh, and a long enough pull up at the bottom starts a
 * load; a footer click also starts a load. startLoadMore is the only path to onLoadMore and first
 * moves the footer to loading. Repeated triggers are therefore ignored until the caller calls
 * stopLoadMore or sets another footer state.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 分页列表：上拉（或点击底部）加载更多，下拉刷新。
 * A header row is always added at position 0 (shown only while pull-refresh is enabled), so item
 * positions passed to click listeners are one more than the data index. The footer shows the
 * paging state set by the caller.
 */
public class XListView extends ListView implements View.OnClickListener {

    /**
     * 刷新 / 加载更多回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listViewListener;
    private TextView headerView;
    private FooterView footerView;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    /** 手指按下时的 y 坐标 */
    private float downY;
    /** 超过这个距离的拉动才触发刷新 / 加载 */
    private final int pullDistance;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both the threshold and the header padding derive from 50dp; at density 2 that is 100px
        // to trigger and 25px of padding above and below the hint.
        pullDistance = DensityUtil.dpToPx(context, 50);
        // The hint sits inside a container, so hiding the hint collapses the header row to zero
        // height while the row itself stays at position 0.
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerView = new TextView(context);
        headerView.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
        header.addView(headerView);
        // Marked not selectable, so header taps do not become item clicks, but the header still
        // counts in getCount.
        addHeaderView(header, null, false);
        footerView = new FooterView(context);
        footerView.setOnClickListener(this);
        // Also not selectable; the footer gets clicks through its own OnClickListener rather than
        // the list's item clicks.
        addFooterView(footerView, null, false);
        // This runs after the header exists and gives the hint its text.
        setPullRefreshEnable(true);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listViewListener = listener;
    }

    /**
     * 是否可下拉刷新；关闭时头部收起但仍占 position 0
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (enable) {
            headerView.setText(ResourceUtil.getStringByName(getContext(), "af_pull_refresh"));
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否可加载更多；关闭时底部隐藏，直到再次 setState
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            footerView.setState(FooterView.STATE_NORMAL);
        } else {
            // hide collapses the footer content but leaves its state alone, so a later setState
            // shows it again; while disabled, startLoadMore stays blocked by pullLoadEnable.
            footerView.hide();
        }
    }

    /**
     * 一页加载结束：加载中的底部回到普通状态
     */
    public void stopLoadMore() {
        // Only a loading footer is reset, so an error or no-more state set by the caller during
        // the load is kept.
        if (footerView.getState() == FooterView.STATE_LOADING) {
            footerView.setState(FooterView.STATE_NORMAL);
        }
    }

    public FooterView getFooterView() {
        return footerView;
    }

    private void startLoadMore() {
        int state = footerView.getState();
        // Both the normal and the error state allow a load, so the error state works as
        // tap-to-retry. Loading blocks duplicate requests, and no-more stops paging.
        if (pullLoadEnable && listViewListener != null
                && (state == FooterView.STATE_NORMAL || state == FooterView.STATE_ERROR)) {
            footerView.setState(FooterView.STATE_LOADING);
            listViewListener.onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        startLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getRawY is measured against the screen, so the distance holds even as the list
                // scrolls under the finger.
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float deltaY = ev.getRawY() - downY;
                // A refresh needs the header at position 0 to be visible and a downward move
                // beyond the threshold. For example, with a 100px threshold, down at 400 and up at
                // 520 gives deltaY 120, which refreshes.
                if (deltaY > pullDistance && pullRefreshEnable && getFirstVisiblePosition() == 0
                        && listViewListener != null) {
                    listViewListener.onRefresh();
                } else if (-deltaY > pullDistance && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        // The event is always handed to ListView, so normal scrolling and item clicks still work.
        return super.onTouchEvent(ev);
    }

    /**
     * 列表底部：提示文字 + 加载中的转圈。
     * 状态：0 普通（上拉加载更多），2 加载中，3 加载失败（点击重试），4 没有更多数据。
     */
    public static class FooterView extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_LOADING = 2;
        public static final int STATE_ERROR = 3;
        public static final int STATE_NO_MORE = 4;

        private LinearLayout content;
        private ProgressBar progressBar;
        private TextView hintText;
        /**
         * Starts as normal; the constructor's setState call below also sets the matching text.
         */
        private int state = STATE_NORMAL;

        public FooterView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = DensityUtil.dpToPx(context, 10);
            content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, padding, padding, padding);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            content.addView(progressBar);
            hintText = new TextView(context);
            hintText.setPadding(padding, 0, 0, 0);
            content.addView(hintText);
            addView(content);
            setState(STATE_NORMAL);
        }

        public int getState() {
            return state;
        }

        /**
         * Every state shows the content again, which undoes hide. The spinner shows only while
         * loading, and any unknown value falls back to the load-more text.
         */
        public void setState(int state) {
            this.state = state;
            content.setVisibility(View.VISIBLE);
            progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            String name;
            if (state == STATE_LOADING) {
                name = "af_loading";
            } else if (state == STATE_ERROR) {
                name = "af_load_fail_retry";
            } else if (state == STATE_NO_MORE) {
                name = "af_no_more_data";
            } else {
                name = "af_load_more";
            }
            hintText.setText(ResourceUtil.getStringByName(getContext(), name));
        }

        /**
         * Package-private, so only XListView collapses the footer; the stored state is left as it
         * was.
         */
        void hide() {
            content.setVisibility(View.GONE);
        }
    }
}
