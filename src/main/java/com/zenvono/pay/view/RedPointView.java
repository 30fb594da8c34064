/*
 * A small red dot that attaches itself to the parent of a target view and moves between the two
 * top corners. The constructor draws a red oval, adds it to the target's parent at 8dp square and
 * applies the rule for the left side. setTipLayoutParams moves it later, and show and hide only
 * toggle visibility.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvono.pay.FloatBallMgr;
import com.zenvono.pay.utils.DensityUtil;

/**
 * 悬浮球上的小红点：加在目标控件所在的 RelativeLayout 里，贴在左上角或右上角，默认隐藏。
 */
public class RedPointView extends View {

    /** 红点直径 (dp) */
    private static final int SIZE_DP = 8;

    public RedPointView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackgroundDrawable(dot);
        setVisibility(View.GONE);
        int size = DensityUtil.dpToPx(context, SIZE_DP);
        ((ViewGroup) target.getParent()).addView(this, new RelativeLayout.LayoutParams(size, size));
        setTipLayoutParams(FloatBallMgr.Side.left);
    }

    /**
     * 红点放在球靠屏幕内侧的一边：球在左边时放右上角，在右边时放左上角
     */
    public void setTipLayoutParams(FloatBallMgr.Side side) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (side == FloatBallMgr.Side.left) {
            // addRule with 0 removes the opposite rule; without it, a side change would leave both
            // left and right alignment set.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // Setting the params again requests a new layout, so the move takes effect.
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
