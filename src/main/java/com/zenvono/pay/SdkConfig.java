/*
 * Holds SDK settings delivered by the init-config and area requests in static fields, with getters
 * that fall back to DefaultConfig values while a server value is absent or empty. initWithCallback
 * fills the fields from the server response and reports the af-login flag to an optional callback;
 * init does the same without a callback. loadAreas fills the public areas list from the server, or
 * with a built-in list when the request or parsing fails. Values read before a successful response
 * are the initial or default ones.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.commonapi.util.PhoneUtil;
import com.zenvono.pay.entity.AreaCode;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 参数配置
 */

public class SdkConfig {
    /**
     * Starts at 5 and is overwritten by allow_sub_num from the init response or by setAllowSubNum.
     */
    private static int allowSubNum = 5;
    private static String qqService;
    private static String pageService;
    private static String phoneService;
    private static String qqLoginUrl;
    private static String weiboLoginUrl;
    private static String protocolUrl;
    private static String shareUrl;
    private static String afDownloadUrl;
    private static boolean afLogin = false;
    /**
     * Server interval in milliseconds from service.interval; it stays 0 until set, which
     * getIntervalMillis treats as the 5-minute fallback.
     */
    private static int interval;
    /**
     * Null until loadAreas completes; each load replaces the list instead of appending to it.
     */
    public static List<AreaCode> areas;
    public static String facebookHomeUrl = "";
    public static String facebookId = "";
    public static String getFacebookId() {
        return facebookId;
    }

    public static String getAfDownloadUrl() {
        return TextUtils.isEmpty(afDownloadUrl) ?
                "http://appi.company.example/zhushou.php" : afDownloadUrl;
    }

    public static String getQqService() {
        return TextUtils.isEmpty(qqService) ? DefaultConfig.serviceHotline : qqService;
    }

    public static String getPageService() {
        return TextUtils.isEmpty(pageService) ? DefaultConfig.serviceUrl : pageService;
    }

    public static String getPhoneService() {
        return TextUtils.isEmpty(phoneService) ? DefaultConfig.customerPhone : phoneService;
    }

    public static String getQqLoginUrl() {
        // Only the fallback test URL gets appid, rid and device_id appended; a server-supplied URL
        // is returned untouched.
        return TextUtils.isEmpty(qqLoginUrl) ? appendCommonParams(DefaultConfig.qqLoginTestUrl) : qqLoginUrl;
    }

    public static String getProtocolUrl() {
        return TextUtils.isEmpty(protocolUrl) ? DefaultConfig.payServiceUrl : protocolUrl;
    }

    public static String getShareUrl() {
        return shareUrl;
    }

    public static int getAllowSubNum() {
        return allowSubNum;
    }

    public static void setAllowSubNum(int allowSubNum) {
        SdkConfig.allowSubNum = allowSubNum;
    }

    /**
     * Builds a query string from appid, rid and device_id and appends it to url with no separator,
     * so url must already end with ? or & as the test URL does.
     */
    private static String appendCommonParams(String url) {
        try {
            Map<String, String> keyValues = new HashMap<>();
            keyValues.put("appid", HttpUtil.appId);
            keyValues.put("rid", HttpUtil.channelId);
            keyValues.put("device_id", PhoneUtil.uuid);
            //参数排序
            List<String> paramNames = new ArrayList<>(keyValues.keySet());
            // Sorting fixes the order as appid, device_id, rid, e.g. appid=12&device_id=&rid=3
            // when the device id is empty.
            Collections.sort(paramNames);
            StringBuffer params = new StringBuffer();
            for (int i = 0; i < paramNames.size(); i++) {
                String paramName = paramNames.get(i);
                String paramValue = keyValues.get(paramName);
                // Null or empty values become empty strings, so the name is still sent and
                // URLEncoder never receives null.
                if (TextUtils.isEmpty(paramValue)) {
                    paramValue = "";
                }
                params.append(paramName + "=" + URLEncoder.encode(paramValue, "utf-8") + "&");
            }
            // Removes the trailing & left by the loop; the map always holds three entries, so
            // params is never empty here.
            params.deleteCharAt(params.length() - 1);
            url = url + params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static class DefaultConfig {
        public static boolean enabled = true;
        /**
         * Three days in seconds: 3 × 86400 = 259200.
         */
        public static long cacheSeconds = 3 * 24 * 60 * 60;
        public static String customerPhone = "4000000000";
        public static String homeUrl = "";
        public static String aboutUrl = "http://m.company.example/about.html";
        public static String serviceUrl = "http://m.company.example/service.html";
        public static String serviceHotline = "4000000000";
        public static String payServiceUrl = "http://pay.partner.example/service/index";
        private static String qqLoginTestUrl = "http://passtest.company.example/oauth/login/qq?";
        private static String weiboLoginTestUrl = "http://passtest.company.example/oauth/login/weibo?";
        private static String defaultNoticeConfig = "{\"need\":false,\"enforce\":false,\"interval\":2000}";
        private static String defaultBindConfig = "{\"need\":false,\"enforce\":false, \"pay_enforce\": false,\"pay_need\": false}";
        /**
         * Resolved once through ZenvoNoPaySdk.getStringByName when DefaultConfig is first loaded.
         */
        public static String afGameUrl = ZenvoNoPaySdk.getStringByName("af_game");
    }
    /**
     * Debug mode forces 600000 ms (10 minutes); otherwise a server interval of 2000 or less,
     * including the unset 0, becomes 300000 ms (5 minutes), and larger values such as 90000 are
     * used as is.
     */
    public static int getIntervalMillis() {
        return ZenvoNoPaySdk.isDebugMode() ? 1000 * 60 * 10 : interval <= 2000 ? 1000 * 60 * 5 : interval;
    }

    /**
     * Mirror of getIntervalMillis with the sign flipped, e.g. -300000 for an unset interval.
     */
    public static int getNegativeIntervalMillis() {
        return ZenvoNoPaySdk.isDebugMode() ? -1000 * 60 * 10 : interval <= 2000 ? -1000 * 60 * 5 : -interval;
    }
    public static Boolean bindEmail = false;
    public static Boolean bindPhone = false;
    /**
     * Tests facebookHomeUrl, which initWithCallback fills from facebook_home_url.
     */
    public static boolean hasFacebookId() {
        return !TextUtils.isEmpty(facebookHomeUrl);
    }

    public static boolean isAfLogin() {
        return afLogin;
    }

    interface InitCallback {
        void onResult(boolean afLogin);
    }

    /**
     * Requests the init config; the callback gets afLogin after a fully parsed code-1 response and
     * false on network or JSON failure.
     */
    public static void initWithCallback(Activity activity, final InitCallback callback) {
        AccountApi.getInstance().fetchInitConfig(activity, new RequestCallback() {
            @Override
            public void succeedOnResult(Object data) {
                parseResponse((String) data);
            }

            public void parseResponse(String data) {
                LogUtil.e("SDKConfig","init ---success");
                try {
                    JSONObject dataObj = new JSONObject(data);
                    int code = dataObj.getInt("code");
                    // data is read as text and parsed again below as its own JSON object.
                    String message = dataObj.getString("data");
                    // A response with a code other than 1 neither updates fields nor invokes the
                    // callback.
                    if (code == 1) {
                        LogUtil.e("SDKConfig", "设备信息上传成功:" + message);
                        JSONObject response = new JSONObject(message);
                        // allow_sub_num, is_af_login, service, oauth_login, protocol and update
                        // are required: a missing key throws, and fields assigned before that
                        // point keep their new values.
                        allowSubNum = response.getInt("allow_sub_num");
                        afLogin = response.getBoolean("is_af_login");
                        /** 客服地址 */
                        JSONObject serviceObj = response.getJSONObject("service");
                        qqService = serviceObj.getString("qq");
                        pageService = serviceObj.getString("page");
                        phoneService = serviceObj.getString("phone");
                        shareUrl = serviceObj.getString("share");
                        interval= serviceObj.getInt("interval");
                        // af_download is optional; without it getAfDownloadUrl keeps returning its
                        // built-in fallback.
                        if (serviceObj.has("af_download")) {
                            afDownloadUrl = serviceObj.getString("af_download");
                        }
                        /** QQ登录地址 */
                        JSONObject oauthLoginObj = response.getJSONObject("oauth_login");
                        qqLoginUrl = oauthLoginObj.getJSONObject("qq").getString("url");
                        weiboLoginUrl = oauthLoginObj.getJSONObject("weibo").getString("url");
                        /** 开发者协议 */
                        JSONObject protocolObj = response.getJSONObject("protocol");
                        protocolUrl = protocolObj.getString("url");
                        JSONObject update = response.getJSONObject("update");
                        /** 版本更新 */
                        if(!AppUtil.isEmptyJson(update.toString())) {
                            ZenvoNoPaySdk.getInstance().showUpdateDialog(update);
                        }
                        if (response.has("facebook_home_url")) {
                            facebookHomeUrl = response.getString("facebook_home_url");
                        }
                        if (response.has("facebook_id")) {
                            facebookId = response.getString("facebook_id");
                        }
                        // bind_phone is an object whose need flag is stored, while bind_email is
                        // read as a plain boolean.
                        if (response.has("bind_phone")) {
                            bindPhone = response.getJSONObject("bind_phone").getBoolean("need");
                        }
                        if (response.has("bind_email")) {
                            bindEmail = response.getBoolean("bind_email");
                        }
                        if (callback != null) {
                            callback.onResult(afLogin);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("SDKConfig", "json解析失败");
                    // Parse errors are routed through failedOnError so the callback still receives
                    // false.
                    failedOnError(0, "");
                }
            }
            @Override
            public void beginOnNetWork() {
                LogUtil.e("SDKConfig","init ---start");
            }

            @Override
            public void failedOnError(int error, String responseData) {
                LogUtil.e("SDKConfig","init ---fail");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
    public static void init(Activity activity) {
        initWithCallback(activity, null);
    }
    /**
     * Loads the dialing-code list; a code other than 1 or any exception falls back to
     * loadDefaultAreas through failedOnError.
     */
    static void loadAreas(final Activity activity) {
        AccountApi.getInstance().getArea(activity, new RequestCallback() {
            @Override
            public void succeedOnResult(Object data) {
                parseAreas((String) data);
            }

            public void parseAreas(String data) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    if (dataObj.getInt("code") == 1) {
                        JSONArray areaData = dataObj.getJSONObject("data").getJSONArray("area");
                        // areas is replaced before the loop, so after a failure mid-loop the
                        // fallback replaces it again with the default list.
                        areas = new ArrayList<>();
                        for(int i = 0;i < areaData.length();i++){
                            JSONObject areaObj = areaData.getJSONObject(i);
                            String name = areaObj.getString("name");
                            String area = areaObj.getString("area");
                            AreaCode areaCode = new AreaCode(name, area);
                            areas.add(areaCode);
                        }
                    } else {
                        failedOnError(0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failedOnError(0, "");
                }
            }

            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void failedOnError(int error, String responseData) {
                loadDefaultAreas();
            }
        });
    }

    /**
     * Fixed fallback of six regions with their dialing codes, used when the server list cannot be
     * loaded.
     */
    private static void loadDefaultAreas() {
        areas = new ArrayList<>();
        areas.add(new AreaCode("中国", "86"));
        areas.add(new AreaCode("澳門", "853"));
        areas.add(new AreaCode("香港", "852"));
        areas.add(new AreaCode("臺灣", "886"));
        areas.add(new AreaCode("Singapore", "65"));
        areas.add(new AreaCode("Malaysia", "60"));
    }
}
