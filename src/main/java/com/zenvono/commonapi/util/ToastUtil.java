/*
 * Shows the given text as a short-duration toast, from a thread with a Looper such as the main
 * thread.
 */
package com.zenvono.commonapi.util;

import android.content.Context;
import android.widget.Toast;

/**
 * @类名：ToastUtil
 * @类路径：com.zenvono.commonapi.util.ToastUtil
 */
public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
