/*
 * Runs one resumable HTTP download for a DownloadInfo on the DownloadManager's executor, and it
 * starts as soon as the task is constructed. onPreExecute marks the download as waiting.
 * doInBackground works out the resume offset from the file on disk, requests the rest of the file
 * with a Range header and appends it through ProgressFile, which updates bytes, speed and progress
 * as it writes. Every status change goes through postResult, which saves the DownloadInfo to the
 * database and then sends it to the shared DownloadHandler. pause and stop cancel the task without
 * interrupting it, so the write loop notices the cancellation and the paused flag then decides the
 * final status.
 */
package com.game.alarm.download;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.DownloadInfoDao;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.commonapi.util.HttpUtil.DownloadListener2;
import com.game.alarm.download.task.BaseTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends BaseTask<Void, DownloadInfo, DownloadInfo> {
    private Context context;
    private DownloadInfo downloadInfo;
    private DownloadHandler handler;
    private DownloadInfoDao downloadDao;
    /**
     * 任务开始时的时间
     */
    private long startTime;
    //是否重新下载
    private boolean restartDownload;
    //是否暂停
    private boolean paused;


    /**
     * Creating the task also schedules it, because executeOnExecutor at the end hands it to the
     * manager's shared executor. Every field must therefore be set before that last call.
     */
    public DownloadTask(DownloadInfo downloadInfo, Context context, boolean restartDownload) {
        this.downloadInfo = downloadInfo;
        this.restartDownload = restartDownload;
        handler = DownloadManager.getInstance(context).getHandler();
        downloadDao = DownloadInfoDao.getInstance(context);
        this.context = context;
        executeOnExecutor(DownloadManager.getInstance(context).getExecutorManager().getExecutor());
    }

    /**
     * A task that is still waiting (status 1) has no transfer to stop, so it is marked paused and
     * published here. Otherwise only the paused flag is set, and doInBackground turns the
     * cancellation into status 3 when its write loop ends. cancel(false) does not interrupt the
     * thread, so the loop has to check isCancelled itself.
     */
    public void pause() {

        // 1: 等待
        if (downloadInfo.getStatus() == 1) {


            downloadInfo.setSpeed(0);
            // 3: 暂停
            downloadInfo.setStatus(3);
            postResult(null, null);
        } else {
            paused = true;
        }
        LogUtil.e(this.getClass().getSimpleName(), "暂停的时候:" + downloadInfo.toString());
        super.cancel(false);

    }


    /**
     * Statuses 3, 5 and 1 have nothing running, so they are reset to 0 at once. For a running
     * download, paused is cleared so that the end of doInBackground reports 0 instead of 3.
     */
    public void stop() {
        LogUtil.e(this.getClass().getSimpleName(), "停止的时候:" + downloadInfo.toString());
        // 3: 暂停, 5: 失败, 1: 等待
        if (downloadInfo.getStatus() == 3 || downloadInfo.getStatus() == 5 || downloadInfo.getStatus() == 1) {
            downloadInfo.setSpeed(0);
            // 0: 重置
            downloadInfo.setStatus(0);
            postResult(null, null);
        } else {
            paused = false;
        }

        super.cancel(false);
    }

    @Override
    protected void onPreExecute() {
        // Listeners hear onStart before any status is posted.
        for (DownloadListener2 listener : handler.getListeners()) {
            if (listener != null) {
                listener.onStart();
            }
        }
        // A restart deletes the partial file and zeroes the counters, so the later offset
        // calculation in doInBackground starts from byte 0.
        if (restartDownload) {
            deleteFile(downloadInfo.getFilePath());
            downloadInfo.setProgress(0);
            downloadInfo.setCurrentBytes(0);
            downloadInfo.setTotalBytes(0);
            restartDownload = false;
        }
        downloadInfo.setSpeed(0);
        downloadInfo.setStatus(1);
        postResult(null, null);
    }

    /**
     * Reacts only to status 6. The file is deleted, the counters are zeroed, the status goes back
     * to waiting and the task is removed from DownloadService by its URL.
     */
    @Override
    protected void onProgress(DownloadInfo progressInfo) {


        // 6: 文件异常, 重新下载
        if (progressInfo.getStatus() == 6) {
            deleteFile(downloadInfo.getFilePath());
            downloadInfo.setProgress(0);
            downloadInfo.setCurrentBytes(0);
            downloadInfo.setTotalBytes(0);
            downloadInfo.setSpeed(0);
            downloadInfo.setStatus(1);
            postResult(null, null);
            DownloadService.getInstance(context).removeTask(downloadInfo.getUrl());
        }
    }

    @Override
    protected DownloadInfo doInBackground(Void... params) {


        // A task cancelled before it reached a thread returns without posting anything, which
        // keeps the status that pause or stop already set.
        if (isCancelled()) {
            return downloadInfo;
        }


        DownloadLog.log("doInBackground:" + downloadInfo.getFileName());
        startTime = System.currentTimeMillis();
        downloadInfo.setSpeed(0);
        // 2: 下载中
        downloadInfo.setStatus(2);
        postResult(null, null);

        String url = downloadInfo.getUrl();
        String fileName = downloadInfo.getFileName();
        // The file name falls back to the last URL segment, and the path falls back to that name
        // inside getDirectory(). Both are stored on the DownloadInfo so later runs reuse them.
        if (TextUtils.isEmpty(fileName)) {
            fileName = getFileName(url);
            downloadInfo.setFileName(fileName);
        }
        if (TextUtils.isEmpty(downloadInfo.getFilePath())) {
            File file = new File(downloadInfo.getDirectory(), fileName);
            downloadInfo.setPath(file.getAbsolutePath());
        }

        File file = new File(downloadInfo.getFilePath());

        long startPos;
        // The file on disk wins over the saved counter. For example, with currentBytes 1000 but a
        // 1200-byte file, the request resumes at 1200.
        if (file.length() != downloadInfo.getCurrentBytes()) {
            LogUtil.e(this.getClass().getSimpleName(), "文件异常的时候" + file.getName() + "文件实际存储长度:" + file.length());
            startPos = file.length();
        } else {
            startPos = downloadInfo.getCurrentBytes();
        }

        // A start position past the known total means the file cannot belong to this download, so
        // it is flagged 6; this includes any non-empty file while totalBytes is still 0. An equal,
        // non-zero start means everything is already there, so the download completes without a
        // request. A fresh download (start 0, total 0) passes both checks.
        if (startPos > downloadInfo.getTotalBytes()) {
            downloadInfo.setSpeed(0);
            downloadInfo.setStatus(6);
            LogUtil.e(this.getClass().getSimpleName(), "文件异常的时候BB:" + downloadInfo.toString());
            postResult(null, null);
            return downloadInfo;
        } else if (startPos == downloadInfo.getTotalBytes() && startPos > 0) {

            downloadInfo.setProgress(1.0f);
            downloadInfo.setSpeed(0);
            // 4: 完成
            downloadInfo.setStatus(4);
            postResult(null, null);
            return downloadInfo;
        }

        ProgressFile progressFile;
        try {
            // Mode rw creates the file if it is missing, and offset seeds ProgressFile's running
            // byte count with the resume position.
            progressFile = new ProgressFile(file, "rw", startPos);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();

            downloadInfo.setStatus(6);
            postResult(ZenvoNoPaySdk.getStringByName("af_msg_download_file_lose"), e1);
            LogUtil.e(this.getClass().getSimpleName(), "没有找到已下载的临时文件:" + downloadInfo.toString());
            return downloadInfo;
        }

        DownloadLog.log("startPos:" + startPos + "  path:" + downloadInfo.getFilePath());

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The Range header asks only for the bytes from startPos on. A 3xx reply is followed
            // once by hand: Location is resolved against the current URL and the Range header is
            // sent again.
            conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
            int code = conn.getResponseCode();
            if (code >= 300 && code < 400) {
                URL urlLocation = new URL(conn.getURL(), conn.getHeaderField("Location"));
                conn = (HttpURLConnection) urlLocation.openConnection();
                conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
                code = conn.getResponseCode();
            }
            // Any code outside 2xx after the redirect is thrown as an IOException and handled
            // below as a network failure with status 5.
            if (code >= 200 && code < 300) {
                long contentLength = conn.getContentLength();
                // totalBytes is taken from Content-Length only while it is still unknown. On a
                // fresh start that length covers the whole file, whereas for a ranged reply it
                // would cover only the remainder.
                if (downloadInfo.getTotalBytes() == 0) {
                    downloadInfo.setTotalBytes(contentLength);
                }
                // 服务器不支持断点续传, 返回了整个文件: 从头重新写
                if (code == HttpURLConnection.HTTP_OK && startPos > 0) {
                    // Truncating the file and zeroing offset makes writeStream's seek to
                    // dest.length() land at 0, so the full body overwrites the old partial data.
                    progressFile.setLength(0);
                    progressFile.offset = 0;
                }
                InputStream in = conn.getInputStream();
                try {
                    // writeStream closes progressFile and the streams itself. A read or write
                    // error here ends in status 5 without reaching the outer catch.
                    writeStream(in, progressFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadInfo.setSpeed(0);
                    downloadInfo.setStatus(5);
                    postResult(null, e);
                    LogUtil.e(this.getClass().getSimpleName(), "文件读写异常:" + downloadInfo.toString());
                    return downloadInfo;
                }
            } else {
                throw new IOException("响应码:" + code);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // The file is closed here because writeStream, which normally closes it, may not
                // have run.
                progressFile.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            downloadInfo.setSpeed(0);
            downloadInfo.setStatus(5);
            postResult(ZenvoNoPaySdk.getStringByName("af_msg_download_error"), e);
            LogUtil.e(this.getClass().getSimpleName(), "网络异常:" + downloadInfo.toString());
            return downloadInfo;
        }
        // After the transfer the outcome is chosen in this order: cancellation gives 3 if paused
        // and 0 otherwise; a file length equal to totalBytes while still downloading gives 4; a
        // file length that differs from the counted bytes gives 5. If none of these holds, the
        // status stays 2.
        if (isCancelled()) {
            LogUtil.e(this.getClass().getSimpleName(), "任务被取消");
            downloadInfo.setSpeed(0);
            if (paused) {
                LogUtil.e(this.getClass().getSimpleName(), "暂停任务");
                downloadInfo.setStatus(3);
            } else {
                // 0: 重置
                downloadInfo.setStatus(0);
            }
            postResult(null, null);
        } else if (file.length() == downloadInfo.getTotalBytes()
                && downloadInfo.getStatus() == 2) {
            downloadInfo.setSpeed(0);
            downloadInfo.setStatus(4);
            postResult(null, null);
        } else if (file.length() != downloadInfo.getCurrentBytes()) {
            downloadInfo.setSpeed(0);

            downloadInfo.setStatus(5);

            postResult(null, null);
        }
        return downloadInfo;
    }


    /**
     * The record is saved before the message is sent, so the stored record is at least as new as
     * what the handler receives. The message carries the same DownloadInfo object this task keeps
     * mutating.
     */
    public void postResult(String message, Exception e) {
        downloadDao.save(downloadInfo);
        DownloadHandler.ResultMessage msg = new DownloadHandler.ResultMessage();
        msg.info = downloadInfo;
        msg.message = message;
        msg.exception = e;
        Message handlerMessage = handler.obtainMessage();
        handlerMessage.obj = msg;
        handler.sendMessage(handlerMessage);
    }

    private String getFileName(String url) {
        int idx = url.lastIndexOf('?');
        if (idx > 1) {
            return url.substring(url.lastIndexOf('/') + 1, idx);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Returns true for an empty path or a missing file, false for a directory, and otherwise the
     * result of File.delete().
     */
    private boolean deleteFile(String path) {
        boolean result = true;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    result = file.delete();
                    DownloadLog.log("deleteFile:" + result + " path:" + path);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Copies in 8 KB reads, appending at the file's current end, until the stream ends or the task
     * is cancelled. It returns the number of bytes copied, or -1 when either argument is null.
     * dest and both input streams are closed in every case, so the caller cannot write to dest
     * afterwards.
     */
    private int writeStream(InputStream in, RandomAccessFile dest) throws IOException {
        int result = 0;
        if (in != null && dest != null) {
            byte[] buffer = new byte[8192];
            BufferedInputStream bufferedIn = new BufferedInputStream(in, 8192);
            try {
                dest.seek(dest.length());
                int n;
                while ((n = bufferedIn.read(buffer, 0, 8192)) != -1 && !isCancelled()) {
                    dest.write(buffer, 0, n);
                    result += n;
                }
            } finally {
                try {

                    dest.close();
                    bufferedIn.close();
                    in.close();

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * A RandomAccessFile whose write keeps the download's byte count, speed and progress in step
     * with each chunk written.
     */
    private final class ProgressFile extends RandomAccessFile {
        /**
         * The absolute position in the file. doInBackground resets it to 0 when the server ignores
         * the Range header.
         */
        private long offset = 0;
        /**
         * Counts the bytes written by this task only, so resumed bytes do not inflate the speed.
         */
        private long sessionBytes = 0;
        private long lastUpdateTime;

        public ProgressFile(File file, String mode, long offset) throws FileNotFoundException {
            super(file, mode);
            this.offset = offset;
            lastUpdateTime = System.currentTimeMillis();
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            final long newOffset = this.offset + count;
            sessionBytes += count;
            this.offset = newOffset;
            downloadInfo.setCurrentBytes(newOffset);
            // calculate download rate
            long delta = (System.currentTimeMillis() - startTime) / 1000;
            // Speed is session bytes divided by whole seconds since startTime, with a minimum of 1
            // second. For example, 3,000,000 bytes after 2.5 s gives delta 2 and a speed of
            // 1,500,000 bytes/s.
            if (delta == 0) {
                delta += 1;
            }
            final long speed = sessionBytes / delta;
            downloadInfo.setSpeed(speed);

            // Progress is the fraction of totalBytes written so far.
            float p = 1.0f * newOffset / downloadInfo.getTotalBytes();
            downloadInfo.setProgress(p);
            // Results are posted at most every 500 ms, plus once when the fraction reaches exactly
            // 1.0. Nothing is posted after cancellation, so a pause or stop status is not
            // overwritten by a late progress update.
            if (((System.currentTimeMillis() - lastUpdateTime) >= 500 || p == 1.0f) && !isCancelled()) {
                postResult(null, null);
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
}
