/*
 * Forwards the context unchanged to ConfigUtil.init and does nothing else.
 */
package com.zenvono.commonapi.util;

import android.content.Context;

/**
 * @类名：ApiInitializer
 * @类路径：com.zenvono.commonapi.util.ApiInitializer
 */
public class ApiInitializer {

    /**
     * 初始化接口配置（读取 assets/config.ini）
     */
    public static void init(Context context) {
        ConfigUtil.init(context);
    }
}
