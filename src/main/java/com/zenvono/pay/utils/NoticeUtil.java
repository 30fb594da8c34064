/*
 * Central reporting point that sends account, payment and gameplay events to Firebase Analytics,
 * the Facebook app-events logger and AdjustStats, and that drives IronSource rewarded video,
 * interstitial, offerwall and banner ads. init must run first with the Application, because the
 * lazily created loggers and the VIP preference writes use the stored context. Each report builds
 * a Bundle stamped with the current time and adds event fields. It then logs the same event name
 * to Firebase and Facebook and calls the matching AdjustStats method. Static fields hold the last
 * rewarded placement, the one active banner and its container, and an optional callback for
 * VIP-status results.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.stats.AdjustStats;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NoticeUtil {

    /**
     * Set only by init and read by the logger getters, syncVipStatus and setVip. Calling these
     * before init hands them a null context.
     */
    private static Application appContext;
    /**
     * Read from the manifest meta-data key "ironSource_ID" in initIronSource.
     */
    private static String ironSourceAppKey;
    private static FirebaseAnalytics firebaseLogger;
    private static AppEventsLogger fbLogger;

    /**
     * Created on first use and then reused for every later event, so it is bound to the context
     * stored by init.
     */
    @NonNull //获取fb分析
    private static AppEventsLogger getFbLogger() {

        if (fbLogger == null) {

            fbLogger = AppEventsLogger.newLogger(appContext);

        }

        return fbLogger;
    }

    /**
     * Same lazy pattern as getFbLogger: one instance per process, built from appContext.
     */
    @NonNull //firbase 分析
    private static FirebaseAnalytics getFirebaseLogger() {

        if (firebaseLogger == null) {

            firebaseLogger = FirebaseAnalytics.getInstance(appContext);

        }

        return firebaseLogger;
    }

    /**
     * Tag for the log lines that echo each event name as it is sent.
     */
    private static String TAG = "StatisticaUtil";

    /**
     * Set when a rewarded video grants a reward and cleared once the close callback has passed it
     * on. This lets the close handler tell a rewarded close from a plain one.
     */
    static Placement lastReward;

    /**
     * Optional receiver for syncVipStatus results, set through setResultCallback. It stays in
     * place until replaced, and null means results go nowhere.
     */
    static RequestCallback resultCallback;

    /**
     * Container and layout of the one banner currently shown. showBanner replaces them, and
     * destroyBanner and setVip detach the layout from the container.
     */
    static ViewGroup bannerContainer;
    private static IronSourceBannerLayout bannerLayout;

    /**
     * Stores the Application for all later calls, activates Facebook app-event logging and
     * initializes AdjustStats. It must run before any report or VIP method.
     */
    public static void init(final Application context) { //应用初始化
        appContext = context;
        AppEventsLogger.activateApp(context);  //fb分析初始化

        AdjustStats.getInstance().init(context);  //adjst分析初始化

    }

    @NonNull
    private static Bundle newEventBundle() {

        // Every event bundle starts with a "time" entry from AppUtil.getCurrentTime, and callers
        // add their own fields on top.
        Bundle parameters = new Bundle();

        parameters.putString("time", AppUtil.getCurrentTime());

        return parameters;

    }

    /**
     * 初始化.
     */
    public static void reportInit(final Activity activity) {

        Bundle parameters = newEventBundle();

        parameters.putString("init_sdk", "");

        getFirebaseLogger().logEvent("init_sdk", parameters);

        getFbLogger().logEvent("init_sdk", parameters);

        // This is the only place IronSource is initialized, and it needs an activity. The ad
        // methods below therefore depend on reportInit having run with a manifest key present.
        initIronSource(activity); //广告初始化

    }

    /*
    广告初始化
     */
    private static void initIronSource(final Activity activity) {
        try {

            ironSourceAppKey = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("ironSource_ID");

            // An empty or absent key skips IronSource initialization without any error.
            if (!TextUtils.isEmpty(ironSourceAppKey)) {

                IronSource.init(activity, ironSourceAppKey);

            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }
    }

    /**
     * 登陆或者注册.
     *
     * @param userInfo
     */
    public static void reportLoginOrRegister(@NotNull UserInfo userInfo) {

        Bundle parameters = newEventBundle();

        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, userInfo.getId());

        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, userInfo.getName());  //名字

        // 1: 注册, 2: 登陆
        if ((userInfo.getType()) == 1) {

            // A user of type 1 sends "a2" along with AdjustStats.RegisterStats, and type 2 sends
            // "a1" along with LoginStats. Any other type sends no event but still runs the two
            // steps below.
            Log.e(TAG, "a2");
            getFirebaseLogger().logEvent("a2", parameters); //注册
            getFbLogger().logEvent("a2", parameters); //注册
            AdjustStats.getInstance().RegisterStats(userInfo);  //adjust分析参数

        } else if ((userInfo.getType()) == 2) {

            Log.e(TAG, "a1");
            getFbLogger().logEvent("a1", parameters);  //登陆
            getFirebaseLogger().logEvent("a1", parameters); //登陆
            AdjustStats.getInstance().LoginStats(userInfo);  //adjust分析参数
        }

        // Runs after every login or register report whatever the type, refreshing the stored VIP
        // flag from the server asynchronously.
        syncVipStatus();  //刷新会员状态

        // Re-registers the push token through the SDK, using its current activity.
        ZenvoNoPaySdk.getInstance().registerPushToken(ZenvoNoPaySdk.getInstance().getCurrentActivity()); //推送更新

    }

    /**
     * 同步vip状态
     */
    private static void syncVipStatus() {

        // On a reply it stores "is_vip" in the "config" preferences and hands the value to
        // resultCallback. For example {"is_vip":1} saves 1, so isVip later returns true. An empty
        // body does neither, and a missing or non-integer "is_vip" reports failure with code 0.
        AccountApi.getInstance().getVipStatus(appContext, new ResponseCallback(appContext) {

            @Override
            public void onResult(int resultCode, String content) {

                try {

                    if (!TextUtils.isEmpty(content)) {

                        JSONObject jsonObject = new JSONObject(content);
                        int is_vip = jsonObject.getInt("is_vip");
                        PrefsUtil.saveInt(appContext, "is_vip", is_vip);

                        // Every forward checks resultCallback, because the callback is optional
                        // and can be replaced while a request is in flight.
                        if (resultCallback != null) {
                            resultCallback.succeedOnResult(is_vip);
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    if (resultCallback != null) {
                        resultCallback.failedOnError(0, "json解析错误");
                    }
                }

            }

            @Override
            public void beginOnNetWork() {

                if (resultCallback != null) {
                    resultCallback.beginOnNetWork();
                }

            }

            @Override
            public void failedOnError(int errorCode, String content) {

                if (resultCallback != null) {
                    resultCallback.failedOnError(errorCode, content);
                }

            }
        });
    }

    /**
     * 发送支付信息.
     *
     * @param orderInfo
     * @param TWUserinfo
     */
    public static void reportPay(OrderInfo orderInfo, UserInfo TWUserinfo) {

        reportPayWithCategory(orderInfo, TWUserinfo, "googlePay");

    }

    /**
     * 发送支付信息
     *
     * @param orderInfo
     * @param TWUserinfo
     * @param itemCategory
     */
    public static void reportPayWithCategory(OrderInfo orderInfo, UserInfo TWUserinfo, String itemCategory) {

        final UserDao userDao = UserDao.getInstance(ZenvoNoPaySdk.getContext());

        // When the DAO has no first-pay mark for this user, the first-pay event "a8" is sent and
        // the mark is set before the regular "a3". Later payments by the same user send only "a3".
        if (!userDao.isFirstPay(TWUserinfo)) {  //是否已记录首次支付

            reportFirstPay(orderInfo, TWUserinfo);  //上报首次支付

            userDao.setFirstPay(TWUserinfo); //记录首次支付
        }
        Bundle parameters = newEventBundle();
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, orderInfo.getGenerateOrderId());
        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, orderInfo.getGoodsName());
        parameters.putString(FirebaseAnalytics.Param.PRICE, orderInfo.getPayAmount());
        // The currency is fixed to "TWD" whatever the order, and the price is the order's pay
        // amount passed as a string.
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
        parameters.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,itemCategory);
        // fb_success is stored as the integer 1, unlike the string fields around it.
        parameters.putInt("fb_success", 1);

        Log.e(TAG,"a3");
        getFirebaseLogger().logEvent("a3",parameters);
        getFbLogger().logEvent("a3",parameters);
        AdjustStats.getInstance().payStats(orderInfo,TWUserinfo);  //上报支付参数值
    }

    /**
     * Forwards activity lifecycle to Adjust and IronSource. It is meant to be called from each
     * activity's onResume, paired with onPause below.
     */
    public static void onResume(@NonNull final Activity activity) {

        AdjustStats.getInstance().onResume(activity);
        IronSource.onResume(activity);

    }

    public static void onPause(@NonNull final Activity activity) {

        AdjustStats.getInstance().onPause(activity);
        IronSource.onPause(activity);

    }

    /**
     * Destroys the current banner through IronSource, then removes its layout from the stored
     * container when both are set. The fields keep their references afterwards.
     */
    public static void destroyBanner(final Activity activity) {
        IronSource.destroyBanner(bannerLayout);

        if (bannerContainer != null && bannerLayout != null) {
            bannerContainer.removeView(bannerLayout);
        }
    }

    /**
     * 发送注销登录信息.
     *
     * @param userInfo
     */
    public static void reportRemoveLogin(@NonNull UserInfo userInfo) {

        // Returns early for a null user or an empty account, so no event is sent.
        if(userInfo == null || TextUtils.isEmpty(userInfo.getAccount())) return;

        Boolean remove = false;

        // The event is sent only when no stored user shares this account. For example, if the DAO
        // still lists account "abc", removing "abc" sends nothing.
        for(UserInfo user : UserDao.getInstance(ZenvoNoPaySdk.getContext()).getAllUsers()) {

            remove = user.getAccount().equals(userInfo.getAccount()) ? true : remove;

        }

        if(!remove) {

            Bundle parameters = newEventBundle();

            parameters.putString(FirebaseAnalytics.Param.ITEM_ID, userInfo.getId());

            parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, userInfo.getName());

            Log.e(TAG,"a4");
            getFirebaseLogger().logEvent("a4",parameters);
            getFbLogger().logEvent("a4",parameters);
            AdjustStats.getInstance().removalogin(userInfo);

        }

    }

    /**
     * 发送facebook账号注册信息.
     *
     * @param userId
     */
    public static void reportFacebookRegister(String userId) {

        Bundle parameters = newEventBundle();

        // The user id is stored under a parameter key equal to the event name.
        parameters.putString("a5", userId);

        Log.e(TAG,"a5");
        getFirebaseLogger().logEvent("a5",parameters);
        getFbLogger().logEvent("a5",parameters);
        AdjustStats.getInstance().facebookRegis(userId);

    }

    /**
     * 发送一键注册信息.
     *
     * @param userInfo
     */
    public static void reportOneKeyRegister(UserInfo userInfo) {

        // Only type 1 users trigger this event, and other types return without sending anything.
        if ((userInfo.getType()) == 1) {

            Bundle parameters = newEventBundle();

            parameters.putString(FirebaseAnalytics.Param.ITEM_ID, userInfo.getId());

            parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, userInfo.getName());

            Log.e(TAG,"a6");
            getFirebaseLogger().logEvent("a6",parameters);
            getFbLogger().logEvent("a6",parameters);
            AdjustStats.getInstance().onekeyRegis(userInfo);

        }

    }

    /**
     * 发送账号注册信息.
     *
     * @param userInfo
     */
    public static void reportAccountRegister(UserInfo userInfo) {

        // Same type 1 filter and fields as reportOneKeyRegister, but under "a7" with
        // AdjustStats.accountRegister.
        if ((userInfo.getType()) == 1) {

            Bundle parameters = newEventBundle();

            parameters.putString(FirebaseAnalytics.Param.ITEM_ID, userInfo.getId());

            parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, userInfo.getName());

            Log.e(TAG,"a7");
            getFirebaseLogger().logEvent("a7",parameters);
            getFbLogger().logEvent("a7",parameters);
            AdjustStats.getInstance().accountRegister(userInfo);

        }

    }

    /**
     * 发送首次支付信息.
     *
     * @param orderInfo
     * @param TWUserinfo
     */
    public static void reportFirstPay(OrderInfo orderInfo, UserInfo TWUserinfo) {

        // Carries the same fields as the regular purchase event, except that no item category is
        // added.
        Bundle parameters = newEventBundle();
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, orderInfo.getGenerateOrderId());
        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, orderInfo.getGoodsName());
        parameters.putString(FirebaseAnalytics.Param.PRICE, orderInfo.getPayAmount());
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, "TWD");
        parameters.putInt("fb_success", 1);

        Log.e(TAG,"a8");
        getFirebaseLogger().logEvent("a8",parameters);
        getFbLogger().logEvent("a8",parameters);
        AdjustStats.getInstance().firstPay(orderInfo,TWUserinfo);

    }

    /**
     * 用户游玩5分钟
     *
     * @param userInfo
     */
    public static void reportStayFiveMinutes(UserInfo userInfo) {

        // Nothing here measures play time, so the event is sent whenever this is called.
        Bundle parameters = newEventBundle();

        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, userInfo.getId());

        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, userInfo.getName());

        Log.e(TAG,"a9");
        getFirebaseLogger().logEvent("a9",parameters);
        getFbLogger().logEvent("a9",parameters);
        AdjustStats.getInstance().stayFiveMinute(userInfo);

    }

    /**
     * 用户游玩15分钟
     *
     * @param userInfo
     */
    public static void reportStayFifteenMinutes(UserInfo userInfo) {

        // Same fields as the five-minute report, under "a10" and AdjustStats.stayFifteenMinute.
        Bundle parameters = newEventBundle();

        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, userInfo.getId());

        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, userInfo.getName());

        Log.e(TAG,"a10");
        getFirebaseLogger().logEvent("a10",parameters);
        getFbLogger().logEvent("a10",parameters);
        AdjustStats.getInstance().stayFifteenMinute(userInfo);

    }

    /**
     * 开发者自定义事件
     */
    public static void reportCpEvent(String cpevent) {
        // Delegates with an empty map, so only the "time" entry is sent as a parameter.
        reportCpEvent(cpevent, new HashMap<String, String>());
    }

    /**
     * 游戏事件 (ZenvoNoSDK.onEvent), map 的各项作为事件参数.
     */
    public static void reportCpEvent(String cpevent, Map<String, String> map) {

        Bundle parameters = newEventBundle();
        // Map entries are copied over the timestamped bundle, so a "time" key in the map replaces
        // the stored time. AdjustStats gets the original map without the time entry.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            parameters.putString(entry.getKey(), entry.getValue());
        }

        Log.e(TAG,cpevent);
        // The caller's event name goes unchanged to both loggers and to AdjustStats.
        getFirebaseLogger().logEvent(cpevent,parameters);
        getFbLogger().logEvent(cpevent,parameters);
        AdjustStats.getInstance().CpEvent(cpevent, map);

    }

    /**
     * 显示激励视频广告.
     *
     * @param activity  activity
     * @param listener  激励视频监听
     */

    public static void showRewardedVideo(final Activity activity, final NRewardedVideoListener listener) {

        // Wraps the caller's listener so that a close can be reported together with the reward
        // placement. Every other IronSource callback is passed straight through when a listener
        // exists.
        RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {

                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }

            }

            @Override
            public void onRewardedVideoAdClosed() {

                // A close after a reward calls onNRewardedVideoAdClosed with the saved placement
                // and then clears it. A close without one calls onRewardedVideoAdClosed. The first
                // check does not change lastReward, so only one branch runs per close.
                if (listener != null && lastReward == null) {
                    listener.onRewardedVideoAdClosed();
                }

                if (listener != null && lastReward != null) {
                    listener.onNRewardedVideoAdClosed(lastReward);
                    lastReward = null;  //奖励已回调,清除
                }

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {

                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(b);
                }

            }

            @Override
            public void onRewardedVideoAdStarted() {

                if (listener != null) {
                    listener.onRewardedVideoAdStarted();
                }

            }

            @Override
            public void onRewardedVideoAdEnded() {

                if (listener != null) {
                    listener.onRewardedVideoAdEnded();
                }

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {

                if (listener != null) {
                    // Saved only when a listener is present, so with a null listener no reward is
                    // remembered.
                    lastReward = placement;
                    listener.onRewardedVideoAdRewarded(placement);
                }

            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

                if (listener != null) {
                    listener.onRewardedVideoAdShowFailed(ironSourceError);
                }

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

                if (listener != null) {
                    listener.onRewardedVideoAdClicked(placement);
                }

            }
        };
        // Replaces any rewarded-video listener IronSource held before, then asks it to show.
        IronSource.setRewardedVideoListener(rewardedVideoListener);
        IronSource.showRewardedVideo();
    }

   /**
     * 显示积分墙广告.
     *
     * @param listener  积分墙监听
     */
    public static void showOfferwall(final Activity activity, final OfferwallListener listener) {

        // The caller's listener goes to IronSource directly, with no wrapping.
        IronSource.setOfferwallListener(listener);
        IronSource.showOfferwall();

    }

    /**
     *   展示插屏广告
     *
     */
    public static void showInterstitial(final Activity activity, final InterstitialListener listener) {

        // Loading is asynchronous. The ad is shown from onInterstitialAdReady right after the
        // caller hears it is ready, so each call loads and displays one interstitial.
        InterstitialListener interstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
                // Shows the ad even when no listener was given.
                IronSource.showInterstitial();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(ironSourceError);
                }
            }

            @Override
            public void onInterstitialAdOpened() {
                if (listener != null) {
                    listener.onInterstitialAdOpened();
                }
            }

            @Override
            public void onInterstitialAdClosed() {
                if (listener != null) {
                    listener.onInterstitialAdClosed();
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                if (listener != null) {
                    listener.onInterstitialAdShowSucceeded();
                }
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(ironSourceError);
                }
            }

            @Override
            public void onInterstitialAdClicked() {
                if (listener != null) {
                    listener.onInterstitialAdClicked();
                }
            }
        };

        IronSource.setInterstitialListener(interstitialListener);
        IronSource.loadInterstitial();
    }

    public static void showBanner(final Activity activity, final ViewGroup container, final BannerListener listener) {

        // Removes the previous banner first, so at most one banner is tracked at a time.
        destroyBanner(activity); //去除上一个横幅, 只保留一个

        bannerContainer = container; //横幅容器

        bannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Index 0 puts the banner before the container's other children, at full width and with
        // its height wrapped to the content.
        container.addView(bannerLayout,0,layoutParams);

        // Only a created layout gets the caller's listener and a load request.
        if(bannerLayout!= null) {

            bannerLayout.setBannerListener(listener);
            IronSource.loadBanner(bannerLayout);

        }

    }

    /**
     *
     * 校验广告集成.
     *
     * @param activity  activity
     */
    public static void validateIntegration(Activity activity) {
        // Delegates to IronSource's IntegrationHelper, which checks the ad setup for this
        // activity.
        IntegrationHelper.validateIntegration(activity);
    }

    /*
    是否是vip
     */
    public static boolean isVip(Activity activity) {
        // Reads the flag written by syncVipStatus or setVip. Only the value 1 counts as VIP, and
        // an unset flag reads as 0.
        return PrefsUtil.getInt(activity, "is_vip",0) == 1;
    }

    /*
    设置是否是vip用户
     */
    public static void setVip(boolean isVip) {
        // Turning VIP on also removes the current banner the same way destroyBanner does. Turning
        // it off does not bring a banner back.
        if (!isVip) {
            PrefsUtil.saveInt(appContext, "is_vip", 0);
        } else {
            PrefsUtil.saveInt(appContext, "is_vip", 1); //vip用户
            IronSource.destroyBanner(bannerLayout); //去除横幅广告
            if (bannerContainer != null && bannerLayout != null) {
                bannerContainer.removeView(bannerLayout);
            }
        }
    }

    /**
     * 设置结果返回回调.
     *
     * @param callback 返回回调
     */
    public static void setResultCallback(Activity activity, RequestCallback callback) {

        // Kept in a static field and used by every later syncVipStatus call until it is replaced.
        // Null silences the results.
        resultCallback = callback;  //结果返回回调

    }

    //获取推送key
    public static void fetchFirePushKey(Context context, String account) {

        // Sends the account through AccountApi.setPushKey. Success only logs the returned content,
        // which must be a String for the cast, and failure logs a message; nothing is stored.
        AccountApi.getInstance().setPushKey(context, account, new RequestCallback() {

            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void succeedOnResult(Object content) {

                onPushKeyReceived((String) content);

            }

            @Override
            public void failedOnError(int errorCode, String message) {

               Log.d(TAG,"getFirePushKey ---fail");

            }

            public void onPushKeyReceived(String key) {

                Log.d(TAG,"getFirePushKey ---succeed" + key);

            }
        });
    }
}
