/*
 * Answers connectivity questions from the ConnectivityManager's active network; a missing manager
 * or no active network counts as offline in both checks.
 */
package com.zenvono.commonapi.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @类名：NetworkUtil
 * @类路径：com.zenvono.commonapi.net.NetworkUtil
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 是否wifi连接
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected mobile data returns false here even though isNetworkAvailable returns true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
