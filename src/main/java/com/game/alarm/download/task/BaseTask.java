/*
 * Passes only the first value of each publishProgress batch to onProgress on the main thread,
 * ignoring null or empty batches, so subclasses override onProgress rather than onProgressUpdate.
 */
package com.game.alarm.download.task;

import android.os.AsyncTask;

/**
 * 下载任务的基类: 在 AsyncTask 之上把进度回调交给 onProgress 处理.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(Progress... values) {
        if (values != null && values.length > 0) {
            onProgress(values[0]);
        }
    }

    /**
     * 在主线程收到 publishProgress 发布的进度
     */
    protected void onProgress(Progress progress) {
    }
}
