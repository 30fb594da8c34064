/*
 * Process-wide holder for the main-thread DownloadHandler and a fixed pool of three threads for
 * download work, created on the first getInstance call. The handler is built on the application
 * context, so the singleton keeps no activity alive. openFile is a separate static helper that
 * launches an installed app by package name.
 */
package com.game.alarm.download;

import android.content.Context;
import android.content.Intent;

import com.zenvono.pay.utils.LogUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 持有下载用的主线程 Handler 和线程池.
 */
public class DownloadManager {

    private static DownloadManager instance;
    private DownloadHandler handler;
    private ExecutorManager executorManager;

    private DownloadManager(Context context) {
        handler = new DownloadHandler(context.getApplicationContext());
        executorManager = new ExecutorManager();
    }

    /**
     * Synchronized so two first callers cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public DownloadHandler getHandler() {
        return handler;
    }

    public ExecutorManager getExecutorManager() {
        return executorManager;
    }

    /**
     * 按包名打开已安装的应用
     */
    public static void openFile(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, so that case is only logged.
        if (intent != null) {
            // NEW_TASK is required when starting an activity from a context that may not be an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            LogUtil.e("DownloadManager", "没有找到可启动的应用:" + packageName);
        }
    }

    /**
     * 下载任务的线程池, 同时最多下载3个文件
     */
    public static class ExecutorManager {
        private final ExecutorService executor = Executors.newFixedThreadPool(3);

        public Executor getExecutor() {
            return executor;
        }
    }
}
