/*
 * Static size helpers: one converts dp to pixels using the screen density, and a pair of
 * converters keeps the 16:9 notice-image ratio.
 */
package com.zenvono.pay.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /**
     * 公告图片的设计宽高比 16:9，按一边算另一边
     */
    private static final int NOTICE_IMAGE_WIDTH = 16;
    private static final int NOTICE_IMAGE_HEIGHT = 9;

    /**
     * dp 转 px（四舍五入）
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 按公告图片的宽算高，例如宽 972 得高 546
     */
    public static int getHeightForWidth(int width) {
        // Multiplies before dividing, so integer division truncates only once; a width of 100
        // gives 900 / 16 = 56.
        return width * NOTICE_IMAGE_HEIGHT / NOTICE_IMAGE_WIDTH;
    }

    /**
     * 按公告图片的高算宽，例如高 810 得宽 1440
     */
    public static int getWidthForHeight(int height) {
        return height * NOTICE_IMAGE_WIDTH / NOTICE_IMAGE_HEIGHT;
    }
}
