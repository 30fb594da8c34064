/*
 * A placeholder for a list that inflates its own layout into itself and switches child views by an
 * integer state. changeEmptyViewState hides the whole view for state 2. Otherwise it shows the
 * frame and makes visible only the child matching 0, 1 or 3. Any other value shows the frame with
 * all three children hidden. Clicks on the network-error child go to the listener, so the caller
 * can retry.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 列表的空布局，布局 "anfan_empty_view"，含 "loading"、"no_net"、"no_data"、"tv_empty" 四个控件。
 * 状态：0 加载中，1 网络错误（点击重试），2 有数据（整个隐藏），3 没有数据。
 */
public class EmptyView extends FrameLayout implements View.OnClickListener {

    /**
     * 网络错误布局被点击时回调，参数是 "no_net" 控件
     */
    public interface NetErrorClickListener {
        void onNetErrorClick(View v);
    }

    private View loadingView;
    private View noNetView;
    private View noDataView;
    private TextView emptyText;
    private NetErrorClickListener netErrorListener;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this frame; the lookups below need children with these names,
        // or noNetView is null and setOnClickListener throws.
        inflate(context, ResourceUtil.getLayoutId(context, "anfan_empty_view"), this);
        loadingView = findViewById(ResourceUtil.getId(context, "loading"));
        noNetView = findViewById(ResourceUtil.getId(context, "no_net"));
        noDataView = findViewById(ResourceUtil.getId(context, "no_data"));
        emptyText = findViewById(ResourceUtil.getId(context, "tv_empty"));
        // Only noNetView gets this listener, so onClick is only ever called for it.
        noNetView.setOnClickListener(this);
    }

    /**
     * 没有数据时显示的文字
     */
    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setNetErrorListener(NetErrorClickListener listener) {
        this.netErrorListener = listener;
    }

    /**
     * 切换状态：0 加载中，1 网络错误，2 隐藏，3 没有数据
     */
    public void changeEmptyViewState(int state) {
        // The early return leaves the children as they were; the next visible state resets all
        // three.
        if (state == 2) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        noNetView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (netErrorListener != null) {
            netErrorListener.onNetErrorClick(v);
        }
    }
}
