/*
 * Reports the package from the broadcast's data URI to DownloadService as installed for add and
 * replace actions, and as not installed for a removal that is not part of a replace. Intents
 * without data and all other actions are ignored.
 */
package com.game.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.game.alarm.download.DownloadService;
import com.zenvono.pay.utils.LogUtil;

/**
 * 应用安装、替换、卸载的广播接收器, 把安装状态记到对应的下载信息上.
 */
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For a URI such as package:com.example.app, the scheme-specific part is com.example.app.
        String packageName = data.getSchemeSpecificPart();
        String action = intent.getAction();
        LogUtil.e("InstallationReceiver", action + ":" + packageName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            DownloadService.getInstance(context).onPackageChanged(packageName, true);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // 覆盖安装时也会先收到卸载广播, 只处理真正的卸载
            DownloadService.getInstance(context).onPackageChanged(packageName, false);
        }
    }
}
