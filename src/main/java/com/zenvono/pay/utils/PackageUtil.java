/*
 * Checks whether a package is installed, and launches an installed app with a gift id packed into
 * the launch intent's data. Both methods catch their failures: the check returns false, and the
 * launch shows a toast with a looked-up text.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.GiftInfo;

public class PackageUtil {
    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into a false result.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void launchWithGift(Context pContext, GiftInfo pInfo, String packageName) {
        try {
            if (pContext != null) {
                // This is null when the package has no launcher activity; the exception that
                // follows is caught and shown as a toast.
                Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                // The builder has no scheme or path, so the data is only a query string such as
                // ?type=10&gameid=&url=&giftid=5&collection_id=&collection_name=, with the gift id
                // taken from pInfo.
                Uri.Builder ub = new Uri.Builder();
                ub.appendQueryParameter("type", "10");
                ub.appendQueryParameter("gameid", "");
                ub.appendQueryParameter("url", "");
                ub.appendQueryParameter("giftid", String.valueOf(pInfo.id));
                ub.appendQueryParameter("collection_id", "");
                ub.appendQueryParameter("collection_name", "");
                intent.setData(ub.build());
                pContext.startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtil.showToast(pContext, ZenvoNoPaySdk.getStringByName("af_open_failed"));
            e.printStackTrace();
        }
    }
}
