/*
 * Keeps an in-memory map from URL to DownloadInfo, loaded from the database once when the
 * singleton is created, and a second map from URL to the DownloadTask last created for it. enqueue
 * reuses the stored info or makes a new one under the shared download directory, unless a live
 * task already exists. pauseTask and removeTask drop the task entry, so a later enqueue creates a
 * new one. Package broadcasts update the installed flag in memory and persist it through the DAO.
 */
package com.game.alarm.download;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenvono.pay.db.DownloadInfoDao;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理所有下载: 按url记录下载信息和正在执行的任务.
 */
public class DownloadService {

    private static DownloadService instance;
    private Context context;
    private DownloadInfoDao downloadDao;
    private Map<String, DownloadInfo> downloadInfos = new HashMap<String, DownloadInfo>();
    private Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    private DownloadService(Context context) {
        // The application context is stored, so the long-lived singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        downloadDao = DownloadInfoDao.getInstance(this.context);
        for (DownloadInfo info : downloadDao.queryAll()) {
            // 上次退出时还在等待或下载中的任务已不再执行, 记为暂停
            if (info.getStatus() == 1 || info.getStatus() == 2) {
                info.setStatus(3);
            }
            // Keyed by URL, so when two rows share a URL only the later one stays.
            downloadInfos.put(info.getUrl(), info);
        }
    }

    public static synchronized DownloadService getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadService(context);
        }
        return instance;
    }

    /**
     * 开始或继续下载
     *
     * @param updateDownload 为已安装应用下载新版本时为true, 会丢弃以前下载的文件重新下载
     */
    public void enqueue(String url, String packageName, String fileName, String name, boolean updateDownload) {
        DownloadTask running = tasks.get(url);
        // A task counts as live only if it exists, is not cancelled and has not finished; e.g. a
        // FINISHED task is replaced by a new one.
        if (running != null && !running.isCancelled() && running.getStatus() != AsyncTask.Status.FINISHED) {
            DownloadLog.log("任务已在执行:" + url);
            return;
        }
        DownloadInfo info = downloadInfos.get(url);
        // A known URL keeps its earlier packageName, fileName and cover flag; the new arguments
        // apply only to a URL not seen before.
        if (info == null) {
            info = new DownloadInfo(url, packageName, fileName, name, StorageUtil.downloadDir.getPath(), updateDownload);
            // With an empty or null fileName the path stays null at this point.
            if (!TextUtils.isEmpty(fileName)) {
                info.setPath(new File(info.getDirectory(), fileName).getAbsolutePath());
            }
            downloadInfos.put(url, info);
        }
        tasks.put(url, new DownloadTask(info, context, updateDownload));
    }

    /**
     * 该url的下载信息, 没有下载过时为 null
     */
    public DownloadInfo getDownloadInfo(String url) {
        return downloadInfos.get(url);
    }

    /**
     * 暂停下载
     */
    public void pauseTask(String url) {
        // Removing the entry first means the next enqueue for this URL creates a new task.
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * 移除任务记录, 之后可以重新下载
     */
    public void removeTask(String url) {
        tasks.remove(url);
    }

    /**
     * 安装下载完成的文件
     */
    public void install(DownloadInfo info, Activity activity) {
        AppUtil.installApk(activity, new File(info.getFilePath()));
    }

    /**
     * 应用安装或卸载后更新对应下载信息的安装状态
     */
    public void onPackageChanged(String packageName, boolean installed) {
        for (DownloadInfo info : downloadInfos.values()) {
            // Every record with this package name is updated and saved, so several URLs for one
            // app all change.
            if (packageName.equals(info.getPackageName())) {
                info.setInstalled(installed);
                downloadDao.save(info);
            }
        }
    }
}
