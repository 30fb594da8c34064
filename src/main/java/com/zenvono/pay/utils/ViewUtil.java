/*
 * Snapshots a view through its drawing cache, which stays enabled on the view after the call.
 */
package com.zenvono.pay.utils;

import android.graphics.Bitmap;
import android.view.View;

public class ViewUtil {

    /**
     * 截取一个指定view的图像
     * @param view
     * @return bitmap
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
