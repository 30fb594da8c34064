/*
 * A title bar that inflates its own layout into itself, holds the back button and title text, and
 * forwards back-button clicks to an optional listener along with the clicked view.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 标题栏：返回按钮 + 标题文字，布局 "anfan_title_view"（控件 "iv_back"、"tv_title"）
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {

    /**
     * 返回按钮点击回调
     */
    public interface OnBackListener {
        void onBackListener(View view);
    }

    private ImageView backButton;
    private TextView titleText;
    private OnBackListener onBackListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The lookups below need this layout to contain both named views, or setOnClickListener
        // throws on null.
        inflate(context, ResourceUtil.getLayoutId(context, "anfan_title_view"), this);
        backButton = findViewById(ResourceUtil.getId(context, "iv_back"));
        titleText = findViewById(ResourceUtil.getId(context, "tv_title"));
        backButton.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * This overload takes a string resource id rather than the text itself; both overloads write
     * the same TextView.
     */
    public void setTitleText(int stringResId) {
        titleText.setText(stringResId);
    }

    /**
     * true 时隐藏返回按钮
     */
    public void setIvBackGone(boolean gone) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        backButton.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.onBackListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a back click does nothing; the view does not close anything itself.
        if (onBackListener != null) {
            onBackListener.onBackListener(v);
        }
    }
}
