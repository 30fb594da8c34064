/*
 * Keeps device and app details in public static fields that init fills, and offers helpers for
 * pixel conversion, screen size, version name, package checks and a hashed device id. init reuses
 * an id stored under "uuid" in preferences. It generates one with getDeviceId and stores it only
 * when none is found, so later inits read the stored value back.
 */
package com.zenvono.commonapi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenvono.pay.utils.PrefsUtil;

/**
 * @类名：PhoneUtil
 * @类路径：com.zenvono.commonapi.util.PhoneUtil
 */
public class PhoneUtil {

    public static String uuid = "";
    public static String imei = "";
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static String versionName = "";
    private static String TAG = "PhoneUtil";

    /**
     * DP转PX
     */
    public static int dpToPx(Context context, int dp) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Scales by densityDpi over the 160 baseline and adds 0.5 before truncating: 480 dpi and
        // 10 dp give 0.5 + 3 * 10 = 30.5, which becomes 30.
        return (int) (0.5 + ((float) density) / DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    public static void init(Context mContext) {
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        uuid = PrefsUtil.getString(mContext, "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = getDeviceId(mContext);
            PrefsUtil.putString(mContext, "uuid", uuid);
        }
        // imei is set to the same value as uuid.
        imei = uuid;
        Logger.logError(TAG, "imei:" + imei);
        versionName = getVersionName(mContext); // 获取CP客户端的版本名
    }

    public static int getScreenWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context mContext) {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取CP程序的版本名
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return versionName;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
        }
        // Any exception in the lookup, not only a missing package, counts as not installed.
        if (packageInfo == null) return false;
        return true;
    }

    public static String getDeviceId(Context mContext) {
        // Concatenates ANDROID_ID and the build serial; a null part appears as the text "null"
        // through string concatenation.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                + Build.SERIAL;
        try {
            // Becomes 32 lowercase hex chars. If md5 returns null, toLowerCase throws, the
            // exception is caught and the raw concatenation is returned.
            deviceId = Md5Util.md5(deviceId).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
}
