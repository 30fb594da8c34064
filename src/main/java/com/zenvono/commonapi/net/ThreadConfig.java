/*
 * Returns true on API level 11 and above, e.g. false on a level-10 device.
 */
package com.zenvono.commonapi.net;

import android.os.Build;

/**
 * @类名：ThreadConfig
 * @类路径：com.zenvono.commonapi.net.ThreadConfig
 */
public class ThreadConfig {

    /**
     * AsyncTask.executeOnExecutor 从 HONEYCOMB 开始可用
     */
    public static boolean isThreadPoolSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
