/*
 * Static facade that forwards each call to the ZenvoNoPaySdk singleton, to its static methods, or
 * to NoticeUtil. The only method that does not forward is getSdkVersion. Callers reach login,
 * payment, role reporting, event logging, ads and debug settings through it. ApiUrl reads the
 * debug flag exposed here to pick its host, unless api_host is configured.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.NRewardedVideoListener;
import com.zenvono.pay.utils.NoticeUtil;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.Map;

/**
 * @类名：ZenvoNoSDK
 * @类路径：com.zenvono.pay.ZenvoNoSDK
 */
public class ZenvoNoSDK {

    static String TAG = ZenvoNoSDK.class.getSimpleName();

    /**
     * Attaches the Application to the singleton; sdkInit separately passes the starting Activity
     * and the listener.
     */
    public static void init(Application application) {
        ZenvoNoPaySdk.getInstance().attachApplication(application);
    }

    public static void sdkInit(Activity activity, ZenvoNoSDKListener l) {
        ZenvoNoPaySdk.getInstance().initSdk(activity, l);
    }

    /**
     * Forwards to autoLogin rather than to an interactive login call.
     */
    public static void Login(Activity activity) {
        ZenvoNoPaySdk.getInstance().autoLogin(activity);
    }

    /**
     * Opens the user center through showUserCenter; no separate logout call is made here.
     */
    public static void Logout(Activity activity) {
        ZenvoNoPaySdk.getInstance().showUserCenter(activity);
    }

    public static void pay(Activity activity, OrderInfo orderInfo) {
        ZenvoNoPaySdk.getInstance().pay(activity, orderInfo);
    }

    /**
     * Same as pay above, but passes a notify url through payWithNotifyUrl.
     */
    public static void pay(Activity context, OrderInfo info, String notifyUrl) {
        ZenvoNoPaySdk.getInstance().payWithNotifyUrl(context, info, notifyUrl);
    }

    public static void setRoleData(Activity caller, String roleId, String roleName, int roleLevel, String serverId,
                                   String serverName) {
        ZenvoNoPaySdk.getInstance().reportRole(caller, roleId, roleName, roleLevel, serverId, serverName);
    }

    public static void roleUpgrade(Activity caller, int roleLevel, String serverName) {
        ZenvoNoPaySdk.getInstance().reportLevel(caller, roleLevel, serverName);
    }

    /**
     * Returns the singleton's session token.
     */
    public static String getOpenId() {
        return ZenvoNoPaySdk.getInstance().getSessionToken();
    }

    public static void onEvent(Activity activity, String eventData, Map<String, String> map) {
        ZenvoNoPaySdk.getInstance().logEvent(activity, eventData, map);
    }

    /**
     * Hands only the event name to storeData, with no Activity or parameters.
     */
    public static void CPEvent(String eventName) {
        ZenvoNoPaySdk.getInstance().storeData(eventName);
    }

    /**
     * Only passes the activity and listener to setRewardedVideoListener.
     */
    public static void showRewardedVideo(Activity activity, NRewardedVideoListener listener) {
        ZenvoNoPaySdk.getInstance().setRewardedVideoListener(activity, listener);
    }

    public static void showOfferwall(Activity activity, OfferwallListener listener) {
        ZenvoNoPaySdk.getInstance().setOfferwallListener(activity, listener);
    }

    public static void showInterstitial(Activity activity, InterstitialListener listener) {
        ZenvoNoPaySdk.getInstance().setInterstitialListener(activity, listener);
    }

    public static void showBanner(Activity activity, ViewGroup bannerViewGroup, BannerListener listener) {
        ZenvoNoPaySdk.getInstance().setBannerListener(activity, bannerViewGroup, listener);
    }

    public static void validateIntegration(Activity activity) {
        NoticeUtil.validateIntegration(activity);
    }

    /**
     * Sets the ad flag on the instance, while isADshow and showADRequest call static methods
     * instead.
     */
    public static void makeADshow(boolean enabled) {
        ZenvoNoPaySdk.getInstance().setAdEnabled(enabled);
    }

    public static boolean isADshow(Activity activity) {
        return ZenvoNoPaySdk.isAdAvailable(activity);
    }

    public static void showADRequest(Activity activity, RequestCallback callback) {
        ZenvoNoPaySdk.fetchAdConfig(activity, callback);
    }

    public static void changeAccount(Activity caller) {
        ZenvoNoPaySdk.getInstance().changeUser(caller);
    }

    /**
     * True when the singleton reports a normal user through isNormalUser.
     */
    public static boolean isLogin() {
        return ZenvoNoPaySdk.getInstance().isNormalUser();
    }

    public static String getSdkVersion() {
        // Always returns an empty string.
        return "";
    }

    public static boolean isDebugMode() {
        return ZenvoNoPaySdk.isDebugMode();
    }

    /**
     * ApiUrl checks isDebugMode each time it builds an address, so the flag is read afresh for
     * every new request.
     */
    public static void setDebugMode(boolean isTest) {
        ZenvoNoPaySdk.setDebugMode(isTest);
    }
}
