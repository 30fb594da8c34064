package com.zenvono.commonapi.net;

import com.zenvono.pay.ZenvoNoSDK;

/**
 * @类名：ApiUrl
 * @类路径：com.zenvono.commonapi.net.ApiUrl
 */
public class ApiUrl {

    /**
     * 拼接完整的接口地址
     */
    public static String buildUrl(String partUrl) {
        // partUrl is appended directly, so it must not start with a slash.
        String url;
        // 判断是否是app调试模式，是的话直接使用调试地址
        if (ZenvoNoSDK.isDebugMode()) {
            url = "https://testapi.gamesdk.example:88/" + partUrl;
        } else {
            url = "https://sdkapi.gamesdk.example/" + partUrl;
        }
        return url;
    }
}
