/*
 * Turns a relative API path into a full address by prefixing one base, chosen in priority order: a
 * non-empty api_host config value, then the debug host while debug mode is on, else the production
 * host.
 */
package com.zenvono.commonapi.net;

import android.text.TextUtils;

import com.zenvono.commonapi.util.ConfigUtil;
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
        String url;
        // config.ini 的 api_host 行指定接口地址时使用它
        String apiHost = ConfigUtil.getValue("api_host");
        if (!TextUtils.isEmpty(apiHost)) {
            // No slash is added here, so the configured host and partUrl must join correctly as
            // given.
            url = apiHost + partUrl;
        // 判断是否是app调试模式，是的话直接使用调试地址
        } else if (ZenvoNoSDK.isDebugMode()) {
            url = "https://testapi.gamesdk.example:88/" + partUrl;
        } else {
            url = "https://sdkapi.gamesdk.example/" + partUrl;
        }
        return url;
    }
}
