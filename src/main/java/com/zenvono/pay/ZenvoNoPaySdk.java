/*
 * Serves as the host game's single entry point for configuration, account login, order creation,
 * role reporting and ads, held in one eagerly created singleton plus static fields. Setup runs in
 * a fixed order. attachApplication stores the Application that getContext and every resource
 * lookup depend on. initSdk then reads the app id, key and channel into HttpUtil and the app
 * config, from the APK channel comment or from manifest meta-data. autoLogin picks a login path,
 * and a successful stored-user login calls startSdkServices, which shows the floating ball and
 * hooks the current activity's lifecycle. When a PaymentService class can be loaded and SdkConfig
 * does not report AF login, most public calls go to that plugin instead of the built-in screens.
 * Static state such as the current activity and the initialized and floating-ball flags is shared
 * across these methods and the inner SdkListenerWrapper.
 */
package com.zenvono.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.NetRequest;
import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.util.ApiInitializer;
import com.zenvono.commonapi.util.ConfigUtil;
import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.commonapi.util.PhoneUtil;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginNoScreenActivity;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.dialog.UpdateDialog;
import com.zenvono.pay.dialog.UserCenterDialog;
import com.zenvono.pay.entity.GameConfig;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.RoleInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ActivityLifecycleListener;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.AuthSuccessListener;
import com.zenvono.pay.inter.RefreshListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.payment.KeyValueStore;
import com.zenvono.pay.payment.PaymentService;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NRewardedVideoListener;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.PrefsUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StorageUtil;
import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenvoNoPaySdk {
    /**
     * Set to true only inside SdkListenerWrapper.onInitSuccess; autoLogin returns at once while it
     * is false.
     */
    public static boolean sdkInitialized;
    /**
     * Checked before adding the floating ball so resume and startSdkServices do not add it twice;
     * this class only reads it and resets it to false when the tracked activity is destroyed.
     */
    public static boolean floatingBallShown;
    /**
     * Created in the static initializer, before the storage checks, so getInstance returns a
     * non-null object as soon as the class is loaded.
     */
    private static ZenvoNoPaySdk instance;
    /**
     * Null until attachApplication runs; getContext then logs an error and returns null, so
     * resource helpers fail if called earlier.
     */
    private static Application application;
    private static boolean debugMode;
    /**
     * Replaced by setCurrentUser, which forces status 1; changeUser sets status 0, and
     * isNormalUser accepts only status 1.
     */
    private UserInfo currentUser;
    private ZenvoNoSDKListener sdkListener;
    private AuthSuccessListener pluginListener;
    private RefreshListener floatingBallListener;
    private GameConfig appConfig;
    /**
     * Replaced by initSdk and by autoLogin outside plugin mode; used as the launching context for
     * login screens, the floating ball and the update dialog.
     */
    private static Activity currentActivity;
    private static String tempString = "";
    /**
     * Stays null when the aggregation class cannot be loaded, and that null alone turns plugin
     * mode off.
     */
    private PaymentService pluginSdk;

    static {
        instance = new ZenvoNoPaySdk();
        // The storage root is created when missing, then checked again, because the creation can
        // fail and the flag files can only exist inside it.
        if (!StorageUtil.rootDir.exists()) {
            StorageUtil.createRootDir();
        }
        // 存储目录下存在 log.en / debug.en 文件时开启日志 / 调试模式
        boolean logEnabled;
        boolean debugEnabled;
        // With no storage root, both logging and debug mode stay off.
        if (StorageUtil.rootDir.exists()) {
            logEnabled = new File(StorageUtil.rootDir, "log.en").exists();
            debugEnabled = new File(StorageUtil.rootDir, "debug.en").exists();
        } else {
            debugEnabled = false;
            logEnabled = false;
        }
        // This file-based switch holds only until initSdk, which turns logging on unconditionally.
        LogUtil.setLogEnabled(logEnabled);
        setDebugMode(debugEnabled);
    }

    private ZenvoNoPaySdk() {
        try {
            // The aggregation implementation is loaded by reflection, so builds without it still
            // work; any failure (class missing, not instantiable or not a PaymentService) is
            // caught, logged and leaves pluginSdk null.
            pluginSdk = (PaymentService) Class.forName("com.zenvono.sdk.Sdk")
                    .newInstance();
        } catch (Exception e) {
            LogUtil.e("ZenvoNoPaySDK", "当前没有是用聚合功能");
            e.printStackTrace();
        }
    }

    /**
     * 单例入口
     */
    public static ZenvoNoPaySdk getInstance() {
        return instance;
    }

    /**
     * 获取游戏资源
     */
    public static Resources getResources2() {
        // Throws NullPointerException before attachApplication, because getContext returns null
        // then.
        return getContext().getResources();
    }

    /**
     * 获取sdk上下文
     */
    public static Context getContext() {
        if (application == null) {
            Log.e("ZenvoNoSdk",
                    "please complete sdk_plugin  initialization first");
        }
        return application;
    }

    /**
     * 获取字符串资源
     */
    public static String getStringByName(String id) {
        // The name is first turned into an id through ResourceUtil; an unknown name makes
        // Resources throw, which is why initSdk wraps its google_app_id lookup in a catch-all.
        return getResources2()
                .getString(
                        ResourceUtil.getStringId(getContext(),
                                id));
    }

    /**
     * 通过名字字符串数组资源
     */
    public static String[] getStringArrayByName(String id) {
        return getResources2().getStringArray(ResourceUtil.getArrayId(getContext(), id));
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        ZenvoNoPaySdk.debugMode = debugMode;
    }

    /**
     * 注册Activity生命周期钩子监听器
     */
    private static void registerLifecycleCallbacks(final Activity activity,
                                                   final ActivityLifecycleListener listener) {
        // Each call adds a new registration that lasts as long as the Application; events are
        // matched by object identity, so other activities and recreated instances of the same
        // activity class are ignored.
        if (application != null) {
            application
                    .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity2,
                                                      Bundle bundle) {
                            if (activity == activity2) {
                                listener.onCreate(bundle);
                            }
                        }

                        @Override
                        public void onActivityStarted(Activity activity2) {
                            if (activity == activity2) {
                                listener.onStart();
                            }
                        }

                        @Override
                        public void onActivityResumed(Activity activity2) {
                            if (activity == activity2) {
                                listener.onResume();
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity2) {
                            if (activity == activity2) {
                                listener.onPause();
                            }
                        }

                        @Override
                        public void onActivityStopped(Activity activity2) {
                            if (activity == activity2) {
                                listener.onStop();
                            }
                        }

                        @Override
                        public void onActivitySaveInstanceState(
                                Activity activity2, Bundle bundle) {
                            if (activity == activity2) {
                                listener.onSaveInstanceState(bundle);
                            }
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity2) {
                            if (activity == activity2) {
                                listener.onDestroy();
                            }
                        }
                    });
        } else {
            // Nothing is registered when attachApplication has not run yet.
            Log.e("ZenvoNoSdk",
                    "please complete sdk_plugin  initialization first");
        }
    }

    /**
     * 通过名字获取资源id
     */
    public static int getResourceIdByName(String id) {

        return ResourceUtil.getId(getContext(), id);

    }

    /**
     * 获取当前用户信息
     */
    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * 设置当前用户信息
     */
    public void setCurrentUser(UserInfo user) {
        // Forcing status 1 is what makes isNormalUser true for this user; a null user throws
        // NullPointerException here.
        user.setStatus(1);
        instance.currentUser = user;
        // 之后的请求携带该用户的 _token
        AccountApi.getInstance().setToken(user.getToken());
    }

    /**
     * 是否插件模式
     */
    private boolean isPluginMode() {
        // Evaluated on every call rather than cached, because SdkConfig's AF-login answer depends
        // on configuration that is loaded after construction.
        return pluginSdk != null && !SdkConfig.isAfLogin();
    }

    /**
     * 初始化Application
     */
    public void attachApplication(Application application) {
        // Must run before initSdk: getStringByName, used during init, resolves resources through
        // this Application.
        ZenvoNoPaySdk.application = application;
        // 初始化Notice辅助类
        NoticeUtil.init(application);
        if (isPluginMode()) {
            pluginSdk.initApplication(application);
        }
    }

    /**
     * 初始化SDK
     */
    public void initSdk(final Activity activity,
                        final ZenvoNoSDKListener listener) {

        // Turns logging on unconditionally, overriding the log.en file check in the static
        // initializer.
        LogUtil.setLogEnabled(true);

        currentActivity = activity;

        // Wrapped so that onInitSuccess, whoever calls it, also sets sdkInitialized before the
        // host hears about it.
        setSdkListener(new SdkListenerWrapper(listener));

        // 初始化配置
        ApiInitializer.init(activity);

        NoticeUtil.reportInit(activity);

        // 读取附加信息配置
        String comment = AppUtil.readApkChannel(activity);
        try {
            // A missing or unresolvable google_app_id is reported as an init failure, but
            // initialization carries on.
            if (TextUtils.isEmpty(getStringByName("google_app_id"))) {
                if (sdkListener != null) {
                    sdkListener.onInitFailure("google_appid_missing");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sdkListener != null) {
                sdkListener.onInitFailure("google_appid_missing");
            }
        }
        if (TextUtils.isEmpty(comment)) {
            try {
                loadMetaDataConfig(currentActivity);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (sdkListener != null) {
                    sdkListener.onInitFailure("metaData"
                            + getStringByName("af_msg_exception"));
                }
            }

        } else {

            try {
                Log.e(getClass().getSimpleName(), "comment:" + comment);
                // Only a JSONException leads to the meta-data fallback; the fallback result
                // overwrites whatever HttpUtil fields the failed parse had already written.
                parseCommentConfig(comment);
            } catch (JSONException e) {
                // 附加信息解析失败时改读 meta-data
                try {
                    loadMetaDataConfig(currentActivity);
                } catch (PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                    if (sdkListener != null) {
                        sdkListener.onInitFailure("metaData"
                                + getStringByName("af_msg_exception"));
                    }
                }
                LogUtil.e(getClass().getSimpleName(), "json"
                        + getStringByName("af_parse_exception"));

            }

        }
        PhoneUtil.init(activity);

        // sdkListener was assigned a wrapper at the start of this method, so on this path the
        // check passes.
        if (sdkListener != null) {// 外部监听是否设置

            // From API 23 the storage permission is a runtime grant; when it is missing,
            // SdkConfig.init is not called here and CheckPermissionActivity is started with the
            // permission array under the "permissions" extra.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean flag = checkPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        activity.getString(ResourceUtil.getStringId(
                                activity, "missing_sd_permssion")));
                if (flag) {
                    SdkConfig.init(activity);

                } else {
                    String[] per = new String[1];
                    per[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    Intent intent = new Intent(activity,
                            CheckPermissionActivity.class);
                    intent.putExtra("permissions", per);
                    activity.startActivity(intent);
                }
            } else {
                // sdk版本小于23
                SdkConfig.init(activity);
            }

            if (pluginSdk != null) {
                // The callback gives is_af_login (false also when the config fails): the plugin gets
                // its own listener only without AF login, that is in plugin mode.
                SdkConfig.initWithCallback(activity,
                        new SdkConfig.InitCallback() {
                            @Override
                            public void onResult(boolean afLogin) {
                                if (!afLogin) {
                                    pluginSdk.setListener(activity,
                                            new SdkListenerWrapper(
                                                    listener));
                                }
                            }
                        });
            }

            // 加载地区
            SdkConfig.loadAreas(currentActivity);
            // Outside plugin mode init success is reported at once; in plugin mode onInitSuccess
            // is not called from here.
            if (!isPluginMode()) {
                sdkListener.onInitSuccess();
            }
        }
    }

    /**
     * 解析渠道打包的附加信息
     */
    private void parseCommentConfig(String comment) throws JSONException {

        // The comment must be a JSON object with AF_APPID as an int, AF_APPKEY as a string and
        // AF_CHANNELID of any type; for example {"AF_APPID":1001,"AF_APPKEY":"k","AF_CHANNELID":7}
        // gives appId "1001" and channelId "7".
        JSONObject compConfig = new JSONObject(comment);
        // HttpUtil statics are written one key at a time, so if a later key is missing, the
        // earlier values stay set when the JSONException leaves this method.
        HttpUtil.appId = String.valueOf(compConfig.getInt("AF_APPID"));
        String appKey = compConfig.getString("AF_APPKEY");
        HttpUtil.signKey = appKey;
        HttpUtil.channelId = compConfig.get("AF_CHANNELID").toString();

        GameConfig config = new GameConfig();

        config.setAppId(HttpUtil.appId);
        config.setAppKey(appKey);

        setAppConfig(config);

        LogUtil.e("ZenvoNoPaySDK", "Comment:" + "productid:" + HttpUtil.appId);
        // Only whether the key is empty reaches the log; its value is masked.
        LogUtil.e("ZenvoNoPaySDK", "Comment:" + "appkey:" + (TextUtils.isEmpty(appKey) ? "" : "***"));
        LogUtil.e("ZenvoNoPaySDK", "Comment:" + "retailer::" + HttpUtil.channelId);

    }

    /**
     * 加载默认配置作为备用，一般指AndroidManifest.xml的配置
     */
    private void loadMetaDataConfig(Activity activity)
            throws PackageManager.NameNotFoundException {

        // Throws NameNotFoundException only when the package itself cannot be found; initSdk
        // catches that case alone.
        Bundle meta = activity
                .getPackageManager()
                .getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;

        // 加载配置
        if (meta != null) {
            // 提前初始化appId,appKey等
            HttpUtil.appId = String.valueOf(meta.getInt("AF_APPID"));
            String appKey = meta.getString("AF_APPKEY");
            HttpUtil.signKey = appKey;
            LogUtil.e("ZenvoNoPaySDK", "meta:id" + HttpUtil.appId);
            LogUtil.e("ZenvoNoPaySDK", "meta:" + "appKey" + (TextUtils.isEmpty(appKey) ? "" : "***"));
            // A missing AF_CHANNELID makes toString throw NullPointerException, which initSdk does
            // not catch.
            HttpUtil.channelId = meta.get("AF_CHANNELID").toString();
            LogUtil.e("ZenvoNoPaySDK", "meta:" + "channelId::" + HttpUtil.channelId);

            // When metaData is null nothing is assigned, so appConfig stays null and
            // payWithNotifyUrl returns without doing anything.
            setAppConfig(new GameConfig(HttpUtil.appId, appKey));

        }
    }

    /**
     * Called after a successful stored-user login; it relies on currentActivity, set earlier by
     * initSdk or autoLogin, as the activity to track.
     */
    public void startSdkServices() {
        // 启动心跳
        FloatBallMgr.getInstance().startHeartbeat();
        // 监听Activity生命周期事件
        registerLifecycleCallbacks(currentActivity,
                new ActivityLifecycleListener() {
                    @Override
                    public void onResume() {
                        LogUtil.e("ZenvoNoPaySDK", "activityOnResume");
                        // 不存在的时候才添加
                        if (!floatingBallShown && isNormalUser()) {
                            if (!isPluginMode()) {
                                LogUtil.e("ZenvoNoPaySDK", "增加浮动球");
                                FloatBallMgr.getInstance().show(
                                        currentActivity);
                            }
                        }
                        NoticeUtil.onResume(currentActivity);
                    }

                    @Override
                    public void onPause() {
                        LogUtil.e("ZenvoNoPaySDK", "activityOnPause");
                        if (floatingBallShown) {
                            LogUtil.e("ZenvoNoPaySDK", "移除浮动球");
                            // In plugin mode with the ball flagged as shown, this returns before
                            // NoticeUtil.onPause is reached.
                            if (isPluginMode()) {
                                return;
                            }
                            FloatBallMgr.getInstance().hide(currentActivity);
                        }
                        NoticeUtil.onPause(currentActivity);
                    }

                    @Override
                    public void onDestroy() {
                        // Resetting the flag lets a later activity show the ball again after this
                        // one is destroyed.
                        floatingBallShown = false;
                        FloatBallMgr.getInstance().destroy();
                        NoticeUtil.destroyBanner(currentActivity);
                    }

                    @Override
                    public void onCreate(Bundle bundle) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onSaveInstanceState(Bundle bundle) {

                    }
                });
        // Outside plugin mode the ball is shown right away instead of waiting for the next resume;
        // notice fetch errors are caught so they cannot break the login flow that called this.
        if (!isPluginMode()) {
            if (!floatingBallShown) {
                FloatBallMgr.getInstance().show(currentActivity);
            }
            try {
                NoticeManager.getInstance().fetchNotices(currentActivity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化切换账号
     */
    public void autoLogin(Activity activity) {
        // Calling this before onInitSuccess has gone through the wrapper does nothing.
        if (!sdkInitialized) {// 是否初始化SDK，未初始化，直接返回
            return;
        }
        if (isPluginMode()) {
            pluginSdk.attachActivity(activity);
        } else {
            currentActivity = activity;
            // A live user holding a switch token is re-logged in with that token; otherwise the
            // first stored user from UserDao decides the path.
            if (isNormalUser()
                    && !TextUtils.isEmpty(currentUser.getSwitchToken())) {
                switchAccount(activity, currentUser.getSwitchToken());
            } else {
                List<UserInfo> userList = UserDao
                        .getInstance(currentActivity).getAllUsers();
                if (!userList.isEmpty()) {
                    UserInfo user = userList.get(0);
                    // A null first entry leads to no action at all.
                    if (user != null) {
                        LogUtil.e("ZenvoNoPaySDK",
                                "user--from database:" + user.toString());
                        // For the stored user: an empty name opens the no-screen login; a name
                        // without token opens LoginActivity prefilled; a token with the "isMemory"
                        // preference (default true) and status 1 logs in by user id; any other
                        // case opens the no-screen login.
                        if (!TextUtils.isEmpty(user.userName)) {
                            if (!TextUtils.isEmpty(user.token)) {
                                if (PrefsUtil
                                        .getBoolean(currentActivity,
                                                "isMemory",
                                                true)
                                        && user.getStatus() == 1) {
                                    loginWithUser(activity,
                                            user);
                                } else {
                                    openLoginNoScreen(activity,
                                            user);
                                }

                            } else {// 有用户名，没有密码
                                openLoginActivity(user);
                            }
                        } else {

                            LogUtil.e("ZenvoNoPaySDK",
                                    "找到在线用户但username为空");
                            openLoginScreen();
                        }
                    }
                } else {
                    LogUtil.e("ZenvoNoPaySDK", "没找到在线用户2");
                    openLoginScreen();
                }
            }
        }
    }

    /**
     * 打开登录界面
     */
    private void openLoginScreen() {
        // Launches from currentActivity, so autoLogin must have set it first.
        Intent intent = new Intent(currentActivity,
                LoginNoScreenActivity.class);
        currentActivity.startActivity(intent);
    }

    /**
     * 切换账号
     */
    private void switchAccount(final Activity activity, String token) {
        // Status code 1 counts as success; any other code only shows the server message as a toast
        // and sends no listener callback.
        AccountApi.getInstance().tokenLogin(
                activity,
                token,
                new ResponseCallback(activity) {
                    @Override
                    public void beginOnNetWork() {
                    }

                    @Override
                    public void onResult(int statusCode, String responseMsg) {
                        if (statusCode == 1) {
                            UserInfo user = UserInfo.fromJson(responseMsg);
                            if (user != null) {
                                // setCurrentUser also gives AccountApi the new token, so later
                                // requests use the switched account.
                                ZenvoNoPaySdk.getInstance().setCurrentUser(user);
                                NoticeUtil.reportRemoveLogin(user);
                                UserDao.getInstance(activity).saveUser(user);
                                // The password is cleared on the in-memory object only after
                                // saveUser has already been called with it.
                                user.setPassword(null);
                                Toast.makeText(activity, getStringByName("af_switch_succ"), Toast.LENGTH_SHORT).show();
                                // Unlike loginWithUser, this path does not call startSdkServices.
                                if (sdkListener != null) {
                                    NoticeUtil.reportLoginOrRegister(user);
                                    sdkListener.onLoginSuccess(user.getToken(), user.getUserId());
                                }
                            } else {
                                failedOnError(
                                        statusCode,
                                        "json"
                                                + getStringByName("af_parse_exception"));
                            }
                        } else {
                            Toast.makeText(activity, responseMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failedOnError(int statusCode, String responseMsg) {
                        Toast.makeText(activity, responseMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 指定用户串号登录
     */
    private void loginWithUser(final Activity activity, final UserInfo user) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        // Logs in by user id alone; the stored token only chooses this branch in autoLogin and is
        // not sent here.
        AccountApi.getInstance().loginWithUserSub(activity,
                user.getUserId(),
                new ResponseCallback(activity) {
                    @Override
                    public void beginOnNetWork() {
                    }

                    @Override
                    public void onResult(int statusCode, String responseMsg) {
                        if (statusCode == 1) {
                            UserInfo loggedInUser = UserInfo.fromJson(responseMsg);
                            if (loggedInUser != null) {
                                // 登录成功
                                ZenvoNoPaySdk.getInstance().setCurrentUser(loggedInUser);
                                NoticeUtil.reportRemoveLogin(loggedInUser);
                                // 存为在线用户
                                UserDao.getInstance(activity).saveUser(loggedInUser);

                                if (sdkListener != null) {
                                    // Services start before the host's onLoginSuccess, so the
                                    // floating ball and lifecycle hook are in place when the game
                                    // continues.
                                    ZenvoNoPaySdk.getInstance().startSdkServices();
                                    NoticeUtil.reportLoginOrRegister(loggedInUser);
                                    sdkListener.onLoginSuccess(
                                            loggedInUser.getToken(),
                                            loggedInUser.getUserId());
                                }
                            } else {

                                failedOnError(
                                        statusCode,
                                        "json"
                                                + ZenvoNoPaySdk
                                                .getStringByName("af_parse_exception"));
                            }
                        } else {
                            // A non-1 status and a JSON parse failure both go through
                            // failedOnError, so all three failure kinds get the same handling.
                            failedOnError(statusCode, responseMsg);
                        }
                    }

                    @Override
                    public void failedOnError(int statusCode, String responseMsg) {
                        LogUtil.e(logTag, "登录失败");
                        if (sdkListener != null) {
                            sdkListener.onLoginFailure(responseMsg);
                        }
                        // Clearing the stored token means the next autoLogin finds a name without
                        // a token and opens LoginActivity instead of retrying this silent login.
                        UserDao.getInstance(currentActivity).updateToken(user.getUid(), "");
                        Intent intent = new Intent(currentActivity,
                                LoginNoScreenActivity.class);
                        currentActivity.startActivity(intent);
                    }
                });


    }

    /**
     * 静默登录
     */
    private void openLoginNoScreen(Activity activity, UserInfo user) {
        // Launches from currentActivity, like openLoginScreen.
        Intent intent = new Intent(currentActivity,
                LoginNoScreenActivity.class);
        currentActivity.startActivity(intent);
    }

    /**
     * 弹出登录界面
     */
    private void openLoginActivity(UserInfo user) {
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        // The alias is preferred as the prefilled name; for example, alias "" with account name
        // "p100" prefills "p100".
        if (!TextUtils.isEmpty(user.alias)) {
            intent.putExtra("username", user.getAlias());
        } else {
            intent.putExtra("username", user.getAccountName());
        }
        // The password extra is added only when one is stored, so LoginActivity gets no "password"
        // key otherwise.
        if (!TextUtils.isEmpty(user.password)) {
            intent.putExtra("password", user.password);
        }
        currentActivity.startActivity(intent);
    }

    /**
     * 切换用户
     * 只是切换登录用户，不是注销游戏
     */
    public void changeUser(Activity activity) {

        // In plugin mode the call goes on to pluginSdk.onPause and none of the local teardown
        // runs.
        if (isPluginMode()) {
            pluginSdk.onPause(activity);
        } else {
            if (currentUser != null) {
                // Marked offline both in memory and in UserDao, so isNormalUser turns false and
                // the status 1 check in autoLogin no longer picks the silent login.
                currentUser.setStatus(0);
                UserDao.getInstance(activity).setOffline(
                        currentUser.getUid());
            }
            // SDK screens, dialogs and the ball are torn down before the host is told, so the game
            // gets onChangeUser with no SDK UI left open.
            removeFloatingBall();
            FloatBallMgr.getInstance().destroy();
            BaseActivity.finishAll();
            BaseDialog.dismissAll();
            // 调用外部接口退出用户
            if (sdkListener != null) {
                sdkListener.onChangeUser();
            }
        }

    }

    /**
     * 支付
     */
    public void pay(final Activity activity, final OrderInfo orderInfo) {
        // The empty URL means no notify_url extra is ever sent from this path.
        payWithNotifyUrl(activity, orderInfo, "");
    }

    /**
     * 带通知地址的支付
     */
    public void payWithNotifyUrl(final Activity activity,
                                 final OrderInfo orderInfo, final String notifyUrl) {
        // Returns with no callback when no config was loaded, no order is given, or no user is
        // set.
        if (appConfig == null) {
            return;
        }

        if (orderInfo == null) {
            return;
        }

        final HashMap<String, String> extra = new HashMap<String, String>();

        if (currentUser != null) {
            if (currentUser.getRoleInfo() != null
                    && !TextUtils.isEmpty(notifyUrl)) {
                extra.put("notify_url", notifyUrl);
            }
            // 创建订单
            requestOrder(activity, extra, orderInfo);
        }
    }

    private void requestOrder(final Activity activity,
                              final HashMap<String, String> extra,
                              final OrderInfo orderInfo) {
        // The dialog is shown in beginOnNetWork and dismissed in both result paths, each time only
        // while the activity is still alive.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(getStringByName("commit"));
        PayOrderApi.getInstance().createOrder(activity,
                orderInfo, extra,
                new ResponseCallback(activity) {
                    @Override
                    public void beginOnNetWork() {
                        LogUtil.i(logTag, "创建订单....");
                        if (!activity.isFinishing()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onResult(int statusCode, String responseMsg) {
                        if (!activity.isFinishing() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        try {
                            LogUtil.e(logTag, "订单内容："
                                    + responseMsg);

                            if (statusCode == 1) {
                                // 支付方式列表
                                GamePayActivity.payMethodMap.clear();
                                JSONObject responseData = new JSONObject(
                                        responseMsg);
                                JSONArray payAry = responseData
                                        .getJSONArray("pay_methods");

                                for (int i = 0; i < payAry.length(); i++) {
                                    JSONObject payObj = (JSONObject) payAry.get(i);
                                    String type = payObj
                                            .getString("type");
                                    String api = payObj.getString("api");
                                    int payType = payObj.getInt("pay_type");
                                    PayMethod payMethod = new PayMethod(
                                            type, api, payType);
                                    GamePayActivity.payMethodMap.put(type,
                                            payMethod);
                                    // The first listed method becomes the default selection at
                                    // index 0; an empty array leaves the previous order's
                                    // selection as it was.
                                    if (i == 0) {
                                        GamePayActivity.selectedPayMethod = payMethod;
                                        GamePayActivity.selectedPayIndex = 0;

                                    }
                                }

                                boolean iap = responseData.getBoolean("iap");
                                // Server values for order id, name and fee are written back into
                                // the caller's OrderInfo before it is passed to any screen.
                                orderInfo.setGenerateOrderId(responseData
                                        .getString("order_id"));
                                orderInfo.setGoodsName(responseData
                                        .getString("order_name"));
                                orderInfo.setPayAmount(responseData
                                        .getString("fee"));

                                // An IAP order in plugin mode goes to the plugin as a
                                // KeyValueStore that also carries the game's own order id as
                                // cp_order_id.
                                if (isPluginMode() && iap) {
                                    KeyValueStore order = new KeyValueStore();
                                    order.put("pay_amount",
                                            responseData.getString("fee"));
                                    order.put("goods_name",
                                            responseData.getString("order_name"));
                                    order.put("order_id",
                                            responseData
                                                    .getString("order_id"));
                                    order.put("goods_desc",
                                            responseData
                                                    .getString("order_desc"));
                                    order.put("product_id", responseData.getString("product_id"));
                                    order.put("cp_order_id",orderInfo.getOrderId());
                                    pluginSdk.initWithConfig(activity,
                                            order);
                                } else {
                                    // Outside that case, a non-IAP order opens GamePayActivity and
                                    // an IAP order opens GamePayNoScreenActivity; both get the
                                    // OrderInfo and the raw response.
                                    if (!iap) {
                                        // Only the non-IAP branch writes GamePayActivity.iapMode.
                                        GamePayActivity.iapMode = iap;
                                        Intent intent = new Intent(activity,
                                                GamePayActivity.class);
                                        intent.putExtra("orderInfo", orderInfo);
                                        intent.putExtra("orderResponse", responseMsg);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(activity,
                                                GamePayNoScreenActivity.class);
                                        intent.putExtra("order_siap", iap);
                                        intent.putExtra("orderInfo", orderInfo);
                                        intent.putExtra("orderResponse", responseMsg);
                                        activity.startActivity(intent);
                                    }
                                    LogUtil.i(logTag, "创建订单成功");
                                }
                            } else {
                                ToastUtil.showToast(activity, responseMsg);
                                // On a non-1 status, onPayFailure gets the generated order id,
                                // which this response has not set.
                                sdkListener.onPayFailure(orderInfo.getGenerateOrderId());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A network-level error only closes the loading dialog; no listener callback
                    // is made.
                    @Override
                    public void failedOnError(int statusCode, String responseMsg) {

                        LogUtil.i(logTag, "error.... " + responseMsg);

                        Log.e("devuser", "failedOnError: " + responseMsg);
                        if (!activity.isFinishing()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    public ZenvoNoSDKListener getSdkListener() {
        return sdkListener;
    }

    /**
     * 设置SDK监听器
     *
     * @param sdkListener SDK监听器
     */
    public void setSdkListener(ZenvoNoSDKListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    public AuthSuccessListener getPluginListener() {
        return pluginListener;
    }

    /**
     * 设置插件监听器
     *
     * @param pluginListener 插件监听器
     */
    public void setPluginListener(AuthSuccessListener pluginListener) {
        this.pluginListener = pluginListener;
    }

    /**
     * 获取浮动球监听器
     */
    public RefreshListener getFloatingBallListener() {
        return floatingBallListener;
    }

    /**
     * 获取游戏配置
     */
    public GameConfig getAppConfig() {
        return appConfig;
    }

    /**
     * 设置游戏配置
     */
    public void setAppConfig(GameConfig appConfig) {
        // Written through the singleton, which is the same object as this one because only one
        // instance is ever created.
        ZenvoNoPaySdk.getInstance().appConfig = appConfig;
    }

    public boolean isNormalUser() {
        // True only for a non-null user whose status is exactly 1; status 0, 2 or any other value
        // gives false.
        if (currentUser == null || currentUser.getStatus() == 0) {
            return false;
        }
        if (currentUser.getStatus() != 1) {
            return false;
        }

        return true;
    }

    /**
     * Called only on API 23 and above, as initSdk checks; it reports the current grant and shows
     * failMsg when that is non-empty, but does not request the permission itself.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity context, String permission, String failMsg) {
        boolean isSuccess = false;
        int i = context.checkSelfPermission(permission);
        LogUtil.e("ZenvoNoPaySDK", "Permission---" + i);
        if (i != PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(failMsg)) {
                LogUtil.e("ZenvoNoPaySDK", failMsg);
                Toast.makeText(context, failMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 登出
     */
    public void logout() {
        // Unlike changeUser, this neither marks the user offline nor destroys the floating ball
        // manager; in plugin mode it does nothing.
        if (!isPluginMode()) {
            removeFloatingBall();
            BaseActivity.finishAll();
            if (sdkListener != null) {
                sdkListener.onLogout();
            }
        }
    }

    /**
     * 移除浮动球
     */
    public void removeFloatingBall() {
        // In plugin mode the ball is left to the plugin and nothing happens here.
        if (!isPluginMode()) {
            FloatBallMgr.getInstance().hide(currentActivity);
        }
    }

    /**
     * 显示用户中心
     */
    public void showUserCenter(Activity activity) {
        // In plugin mode the call goes on to pluginSdk.onResume; otherwise the user center dialog
        // opens only for a live activity.
        if (isPluginMode()) {
            pluginSdk.onResume(activity);
        } else {
            if (activity != null && !activity.isFinishing()) {
                new UserCenterDialog(activity).show();
            }
        }

    }

    public void reportRole(final Activity activity, final String roleId, final String roleName, final int level, final String zoneId, final String zoneName) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("zone_id", zoneId);
        params.put("zone_name", zoneName);
        params.put("role_id", roleId);
        params.put("role_level", String.valueOf(level));
        params.put("role_name", roleName);
        // The plugin gets the same role values, and the server report below is still sent in both
        // modes.
        if (isPluginMode()) {
            pluginSdk.startPayment(activity, roleId, roleName, level, zoneId, zoneName);
        }

        NetRequest.request(activity, "api/user/report_role", params,
                new ResponseCallback(currentActivity) {
                    @Override
                    public void beginOnNetWork() {

                    }

                    @Override
                    public void onResult(int statusCode, String responseMsg) {
                        if (statusCode == 1) {
                            // Only a status-1 reply stores the role on the current user, which
                            // later enables notify_url in payWithNotifyUrl and makes reportLevel
                            // usable; failures are ignored.
                            RoleInfo roleInfo = new RoleInfo();
                            roleInfo.zoneId = zoneId;
                            roleInfo.zoneName = zoneName;
                            roleInfo.roleId = roleId;
                            roleInfo.roleName = roleName;
                            roleInfo.roleLevel = level;

                            if (currentUser != null) {
                                currentUser.setRoleInfo(roleInfo);
                            }

                            LogUtil.e(logTag, "角色上传成功");
                        }
                    }

                    @Override
                    public void failedOnError(int statusCode, String responseMsg) {

                    }
                });
    }


    void showUpdateDialog(JSONObject upgradeInfo) {
        try {
            LogUtil.e("ZenvoNoPaySDK", "UPDATE");
            // Package-private; upgradeInfo needs down_url, version and force_update, and a missing
            // key is printed without showing a dialog.
            if (null != currentActivity && !currentActivity.isFinishing()) {
                LogUtil.e("ZenvoNoPaySDK", "UPDATE:" + upgradeInfo);
                final UpdateDialog updateDialog = new UpdateDialog(currentActivity,
                        upgradeInfo.getString("down_url"),
                        upgradeInfo.getString("version"),
                        upgradeInfo.getBoolean("force_update")
                );
                updateDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传等级
     */
    public void reportLevel(Activity activity, int level, String zoneName) {
        LogUtil.e("ZenvoNoPaySDK", "newest_level:" + level
                + ",level_name:" + zoneName);
        // Re-sends the stored role with the new level and does nothing before a successful
        // reportRole; the zoneName argument is only logged, and the stored zone name is what gets
        // sent.
        if (currentUser != null && currentUser.getRoleInfo() != null) {
            RoleInfo role = currentUser.getRoleInfo();
            reportRole(activity, role.roleId, role.roleName, level, role.zoneId, role.zoneName);
        }
    }


    public String getSessionToken() {
        // Returns an empty string, never null, when no user with status 1 is logged in.
        if (isNormalUser()) {
            return currentUser.getToken();
        } else {
            return "";
        }
    }

    public void logEvent(Activity activity, String eventName, Map<String, String> map) {
        NoticeUtil.reportCpEvent(eventName, map);
    }

    public void storeData(String s) {
        // Uses the single-argument overload of reportCpEvent, with no parameter map.
        NoticeUtil.reportCpEvent(s);
    }

    /**
     * 获取当前Activity
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 监听视频广告
     *
     * @param activity 当前Activity
     * @param listener 激励视频监听器
     */
    public void setRewardedVideoListener(Activity activity, NRewardedVideoListener listener) {
        NoticeUtil.showRewardedVideo(activity, listener);
    }

    /**
     * 监听奖励墙广告
     */
    public void setOfferwallListener(Activity activity, OfferwallListener listener) {
        NoticeUtil.showOfferwall(activity, listener);
    }

    /**
     * 监听插屏广告
     */
    public void setInterstitialListener(Activity activity, InterstitialListener listener) {
        NoticeUtil.showInterstitial(activity, listener);
    }

    /**
     * 监听Banner广告
     */
    public void setBannerListener(Activity activity, final ViewGroup bannerContainer, BannerListener listener) {
        NoticeUtil.showBanner(activity, bannerContainer, listener);
    }

    /**
     * 注销广告
     */
    public void destroyAds(Activity activity) {
        NoticeUtil.destroyBanner(activity);
    }

    public static boolean isAdAvailable(Activity activity) {
        // Ads count as available exactly when NoticeUtil does not flag the user as VIP.
        return !NoticeUtil.isVip(activity);
    }

    /**
     * 是否启用广告
     */
    public void setAdEnabled(boolean enabled) {
        // Stored inverted: setAdEnabled(true) calls setVip(false), which makes isAdAvailable
        // return true.
        NoticeUtil.setVip(!enabled);
    }

    public static void fetchAdConfig(Activity activity, RequestCallback callback) {
        // The callback is handed to NoticeUtil, which decides when to call it.
        NoticeUtil.setResultCallback(activity, callback);
    }


    /**
     * 代理监听器
     */
    private class SdkListenerWrapper implements ZenvoNoSDKListener {
        /**
         * Every call is forwarded unchanged to this delegate; only onInitSuccess adds behavior.
         */
        ZenvoNoSDKListener delegate;

        SdkListenerWrapper(ZenvoNoSDKListener sdkListener) {
            delegate = sdkListener;
        }

        @Override
        public void onInitSuccess() {
            // The flag is set before forwarding, so a host that calls autoLogin from its own
            // onInitSuccess passes the init check.
            ZenvoNoPaySdk.sdkInitialized = true;
            delegate.onInitSuccess();
        }

        @Override
        public void onInitFailure(String msg) {
            delegate.onInitFailure(msg);
        }

        @Override
        public void onLoginSuccess(String token, String account) {
            delegate.onLoginSuccess(token, account);
        }

        @Override
        public void onLoginFailure(String msg) {
            delegate.onLoginFailure(msg);
        }

        @Override
        public void onLoginCancel() {
            delegate.onLoginCancel();
        }

        @Override
        public void onChangeUser() {
            delegate.onChangeUser();
        }

        @Override
        public void onLogout() {
            delegate.onLogout();
        }

        @Override
        public void onPreventWallowQuery(String msg) {
            delegate.onPreventWallowQuery(msg);
        }

        @Override
        public void onRealNameRegister(String msg) {
            delegate.onRealNameRegister(msg);
        }

        @Override
        public void onPaySuccess(String orderId) {

            delegate.onPaySuccess(orderId);
        }

        @Override
        public void onPayFailure(String msg) {

            delegate.onPayFailure(msg);
        }

        @Override
        public void onPayCancel() {

            delegate.onPayCancel();
        }

        @Override
        public void onPayUnderway(String orderInfo) {
            delegate.onPayUnderway(orderInfo);
        }
    }

    public void registerPushToken(Activity context) {
        // The instance id arrives asynchronously; a failed task is only logged, and a successful
        // token goes to NoticeUtil.fetchFirePushKey along with the given activity.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener( new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {

                        if (!task.isSuccessful()) {
                            Log.w("ZenvoNoPaySDK", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        NoticeUtil.fetchFirePushKey(context , token);
                        Log.d("ZenvoNoPaySDK", "getInstanceId----token--" + token);
                    }
                });
    }

}
