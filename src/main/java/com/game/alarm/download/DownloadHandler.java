/*
 * Receives ResultMessage objects from download work and, on the main thread, turns the status of
 * the carried DownloadInfo into a callback on each registered DownloadListener2, then shows any
 * text message as a short toast. Listeners are added and removed through the list that
 * getListeners returns.
 */
package com.game.alarm.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvono.commonapi.util.HttpUtil.DownloadListener2;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在主线程把下载任务的状态变化分发给监听器.
 */
public class DownloadHandler extends Handler {

    private Context context;
    /**
     * Copy-on-write, so a listener can unregister from inside its own callback without breaking
     * the loop in handleMessage.
     */
    private List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();

    public DownloadHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    public List<DownloadListener2> getListeners() {
        return listeners;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a ResultMessage carrying a non-null info; any other object makes this
        // cast throw.
        ResultMessage result = (ResultMessage) msg.obj;
        DownloadInfo info = result.info;
        DownloadLog.log("handleMessage:" + info);
        for (DownloadListener2 listener : listeners) {
            switch (info.getStatus()) {
                // 下载中, 暂停
                case 2:
                case 3:
                    // Progress is a fraction scaled to percent and truncated, e.g. 0.457 gives 45.
                    // Statuses 0 and 1 reach no listener.
                    listener.onProgress((int) (info.getProgress() * 100));
                    break;
                // 完成
                case 4:
                    listener.onSuccess(new File(info.getFilePath()));
                    break;
                // 失败, 文件异常
                case 5:
                case 6:
                    listener.onFailure();
                    break;
            }
        }
        if (!TextUtils.isEmpty(result.message)) {
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载任务发来的一次结果
     */
    public static class ResultMessage {
        public DownloadInfo info;
        public String message;
        public Exception exception;
    }
}
