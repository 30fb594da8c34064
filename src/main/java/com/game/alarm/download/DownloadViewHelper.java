/*
 * Maps a DownloadTarget's download state onto a list item's action icon, progress bar and label,
 * and turns taps on that item into starting, pausing, installing or opening. Labels are read by
 * index from the af_download_flag string array, which is indexed up to 6, so it needs at least
 * seven entries. updateButton and onButtonClick both branch first on whether the target has a
 * DownloadInfo at all, and then on its status code. Every start goes through startDownloadChecked,
 * which checks the network and, when not on Wi-Fi, asks the user before enqueueing with
 * DownloadService.
 */
package com.game.alarm.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.FormatUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.commonapi.net.NetworkUtil;
import com.zenvono.commonapi.util.ToastUtil;

public class DownloadViewHelper {

    /**
     * Creates the single shared instance lazily on the first call.
     */
    public static DownloadViewHelper getInstance() {
        if (instance == null) {
            instance = new DownloadViewHelper();
        }
        return instance;
    }

    public static DownloadViewHelper instance;


    /**
     * Without a DownloadInfo, the icon is hidden and the full bar shows flag 0 when installed with
     * an update, flag 1 when installed, or flag 2 when not installed. With a DownloadInfo, the
     * icon is shown and the status picks the label. Statuses outside 0 to 5 leave the views
     * unchanged.
     */
    public <T extends DownloadTarget> void updateButton(T item, ImageView btn, ProgressBar progress, TextView textView) {
        String[] downloadFlag = ZenvoNoPaySdk.getStringArrayByName("af_download_flag");
        if (item.getDownloadInfo() == null) {

            LogUtil.e(this.getClass().getSimpleName(), "没有下载信息");
            btn.setVisibility(View.GONE);
            if (item.isInstalled()) {
                if (item.hasUpdate()) {

                    textView.setText(downloadFlag[0]);
                    setProgress(progress, 1, 1);
                    LogUtil.e(this.getClass().toString(), "已安装了但需要更新");
                } else {

                    textView.setText(downloadFlag[1]);
                    setProgress(progress, 1, 1);
                    LogUtil.e(this.getClass().toString(), "已安装了直接打开");
                }
            } else {

                textView.setText(downloadFlag[2]);
                setProgress(progress, 1, 1);
                LogUtil.e(this.getClass().toString(), item.getName() + "没有下载信息");
            }

        } else {
            DownloadInfo downloadInfo = item.getDownloadInfo();
            int status = downloadInfo.getStatus();
            LogUtil.e(this.getClass().toString(), "要下载的游戏" + item.getName() + "按钮的状态为:" + status);
            btn.setVisibility(View.VISIBLE);
            switch (status) {
                // 开始
                case 0:
                    LogUtil.e(this.getClass().toString(), "开始");
                    // A reset download that still has bytes saved gets the same label as a paused
                    // one (flag 4). One with no bytes looks like a new download, with flag 2 and
                    // no icon.
                    if (downloadInfo.getCurrentBytes() > 0) {
                        setProgress(progress, downloadInfo.getTotalBytes(), downloadInfo.getCurrentBytes());
                        setProgress(progress, 1, 1);
                        textView.setText(downloadFlag[4]);
                        break;
                    }
                    setProgress(progress, 1, 1);
                    textView.setText(downloadFlag[2]);
                    btn.setVisibility(View.GONE);
                    break;
                // 等待
                case 1:

                    setProgress(progress, 1, 1);
                    textView.setText(downloadFlag[3]);
                    LogUtil.e(this.getClass().toString(), "等待");


                    break;
                // 下载中
                case 2:
                    LogUtil.e(this.getClass().toString(), "LOADING");


                    // Only the downloading status shows real progress: the label comes from
                    // FormatUtil.formatPercent, and the bar follows current bytes over total
                    // bytes.
                    String percent = FormatUtil.formatPercent(downloadInfo.getTotalBytes(), downloadInfo.getCurrentBytes());

                    textView.setText(percent);
                    setProgress(progress, downloadInfo.getTotalBytes(), downloadInfo.getCurrentBytes());


                    break;
                // 暂停
                case 3:

                    LogUtil.e(this.getClass().toString(), "PAUSE");
                    setProgress(progress, 1, 1);
                    textView.setText(downloadFlag[4]);

                    break;
                // 完成
                case 4:


                    // A completed download shows flag 1 and hides the icon once the app is
                    // installed, and shows flag 5 otherwise.
                    if (downloadInfo.isInstalled()) {

                        setProgress(progress, 1, 1);
                        textView.setText(downloadFlag[1]);

                        btn.setVisibility(View.GONE);
                    } else {

                        setProgress(progress, 1, 1);
                        textView.setText(downloadFlag[5]);
                    }

                    break;
                // 失败
                case 5:

                    LogUtil.e(this.getClass().toString(), "FAILURE");
                    setProgress(progress, 1, 1);
                    textView.setText(downloadFlag[6]);
                    break;


            }
        }


    }

    /**
     * ProgressBar takes int values, so both numbers are divided by max / Integer.MAX_VALUE + 1.
     * For example, 3,000,000,000 bytes gives a scale of 2 and a bar max of 1,500,000,000, while
     * any max below Integer.MAX_VALUE keeps a scale of 1. Passing 1, 1 simply fills the bar.
     */
    public static void setProgress(ProgressBar progressBar, long max, long progress) {
        if (progressBar != null) {
            // 超过 int 范围的大小按比例缩小
            long scale = max / Integer.MAX_VALUE + 1;
            progressBar.setMax((int) (max / scale));
            progressBar.setProgress((int) (progress / scale));
        }
    }


    public <T extends DownloadTarget> void onButtonClick(final Activity activity, T item, ProgressBar progress, TextView textView) {
        if (item.getDownloadInfo() != null) {
            final DownloadInfo info = item.getDownloadInfo();


            LogUtil.e(this.getClass().toString(), "要下载的游戏" + item.getName() + "下载的状态为:" + info.getStatus());
            LogUtil.e(this.getClass().toString(), "要下载的信息" + info);
            // Statuses 0, 3 and 5 all resume through startDownload, and status 2 pauses the task
            // by its URL. Status 4 opens the app through getOpenPath once installed, and otherwise
            // asks DownloadService to install the file. A tap on waiting (1) or any other code
            // does nothing.
            switch (info.getStatus()) {
                // 开始, 暂停, 失败
                case 0:
                case 3:
                case 5:
                    LogUtil.e(this.getClass().toString(), item.getName() + "继续下载");
                    startDownload(activity, item);

                    break;

                // 下载中
                case 2:
                    LogUtil.e(this.getClass().toString(), item.getName() + "暂停下载");
                    DownloadService.getInstance(activity).pauseTask(info.getUrl());
                    break;

                // 完成
                case 4:
                    if (info.isInstalled()) {
                        LogUtil.e(this.getClass().toString(), "打开");
                        DownloadManager.openFile(activity, info.getOpenPath());
                    } else {
                        LogUtil.e(this.getClass().toString(), "安装");
                        DownloadService.getInstance(activity).install(info,activity);
                    }

                    break;
            }

        } else {

            // Without a DownloadInfo, an installed target with an update starts an update
            // download, an installed target opens by package name, and anything else starts a
            // normal download.
            if (item.isInstalled()) {
                if (item.hasUpdate()) {
                    LogUtil.e(this.getClass().toString(), "没有下载信息:更新");
                    startDownloadChecked(activity, item, true);

                } else {
                    LogUtil.e(this.getClass().toString(), "打开");
                    DownloadManager.openFile(activity, item.getPackageName());
                }

            } else {
                LogUtil.e(this.getClass().toString(), "下载");


                startDownload(activity, item);
            }
        }

    }


    /**
     * A plain download, identical to startDownloadChecked with updateDownload set to false.
     */
    public <T extends DownloadTarget> void startDownload(Activity activity, T item) {
        startDownloadChecked(activity, item, false);
    }

    public <T extends DownloadTarget> void startDownloadChecked(final Activity activity, final T item, final boolean updateDownload) {
        // With no network, only a toast is shown. On Wi-Fi the download is enqueued at once.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, ZenvoNoPaySdk.getStringByName("af_net_disable"));
        } else {
            if (NetworkUtil.isWifi(activity)) {
                DownloadService.getInstance(activity).enqueue(item.getUrl(), item.getPackageName(), item.getFileName(), item.getName(), updateDownload);
            } else {
                // On other networks, a dialog asks first, and only its positive button enqueues
                // the download, with the same arguments as the Wi-Fi path. Without an activity no
                // dialog is built, so nothing is enqueued.
                if (activity != null) {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage(ZenvoNoPaySdk.getStringByName("af_download_mobile_net_tip"))
                            .setPositiveButton(ZenvoNoPaySdk.getStringByName("ad_download_continue"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    DownloadService.getInstance(activity).enqueue(item.getUrl(), item.getPackageName(), item.getFileName(), item.getName(), updateDownload);
                                }
                            })
                            .setNegativeButton(ZenvoNoPaySdk.getStringByName("af_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }
    }
}
