/*
 * A TextView that always reports itself as focused, so that a marquee ellipsize keeps scrolling
 * even while another view holds the real focus.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直处于焦点状态的 TextView，使跑马灯（ellipsize="marquee"）在没有焦点时也滚动
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Answering true on every call makes TextView treat itself as focused wherever it checks
        // focus, including for the marquee.
        return true;
    }
}
