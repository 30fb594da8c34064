/*
 * Holds one download's state as a mutable record: identity fields set by the constructor, the
 * target path, the numeric status listed above, an install flag and byte counts. fromCursor
 * rebuilds a record from a database row and derives progress from the two byte columns. Later code
 * updates status, bytes and progress through the setters, and toString supplies the text that
 * DownloadHandler logs.
 */
package com.game.alarm.download;

import android.database.Cursor;

/**
 * 一个下载任务的信息, 对应数据库表 downloadInfo 的一行.
 * 状态: 0 重置, 1 等待, 2 下载中, 3 暂停, 4 完成, 5 失败, 6 文件异常
 */
public class DownloadInfo {
    /**
     * Starts as an empty string, so constructor-built records carry no null appId; fromCursor
     * overwrites it with whatever the column holds.
     */
    private String appId = "";
    private String url;
    private String packageName;
    private String fileName;
    // 游戏名
    private String apkName;
    // 保存目录
    private String directory;
    // 文件完整路径
    private String path;
    private int status;
    private boolean installed;
    // 是否覆盖安装(更新下载)
    private boolean cover;
    private long currentBytes;
    private long totalBytes;
    private long speed;
    private float progress;

    /**
     * Status starts at 0, byte counts and progress at zero, and path stays null until setPath or
     * fromCursor fills it.
     */
    public DownloadInfo(String url, String packageName, String fileName, String apkName, String directory, boolean cover) {
        this.url = url;
        this.packageName = packageName;
        this.fileName = fileName;
        this.apkName = apkName;
        this.directory = directory;
        this.cover = cover;
    }

    /**
     * 从数据库游标读取一条下载信息
     */
    public static DownloadInfo fromCursor(Cursor cursor) {
        // Column names must match the table as written, including packgeName and targetFolder; the
        // cover and install flags are stored as integers, and only 1 reads as true.
        DownloadInfo info = new DownloadInfo(
                cursor.getString(cursor.getColumnIndex("url")),
                cursor.getString(cursor.getColumnIndex("packgeName")),
                cursor.getString(cursor.getColumnIndex("fileName")),
                cursor.getString(cursor.getColumnIndex("apkName")),
                cursor.getString(cursor.getColumnIndex("targetFolder")),
                cursor.getInt(cursor.getColumnIndex("isCover")) == 1);
        info.appId = cursor.getString(cursor.getColumnIndex("appId"));
        info.path = cursor.getString(cursor.getColumnIndex("targetPath"));
        info.status = cursor.getInt(cursor.getColumnIndex("state"));
        info.installed = cursor.getInt(cursor.getColumnIndex("isInstall")) == 1;
        info.currentBytes = cursor.getLong(cursor.getColumnIndex("downloadLength"));
        info.totalBytes = cursor.getLong(cursor.getColumnIndex("totalLength"));
        // Progress is derived only when the total is known, e.g. 300 of 1200 bytes gives 0.25; a
        // total of 0 leaves it at 0 instead of an infinite or NaN float.
        if (info.totalBytes > 0) {
            info.progress = 1.0f * info.currentBytes / info.totalBytes;
        }
        return info;
    }

    public String getAppId() {
        return appId;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 打开时使用的标识: 已安装应用的包名
     */
    public String getOpenPath() {
        // Returns the package name rather than a file path, the kind of value
        // DownloadManager.openFile takes.
        return packageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getApkName() {
        return apkName;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFilePath() {
        // Null until setPath runs or a row supplies targetPath; DownloadHandler builds a File from
        // it on completion, and new File(null) throws.
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isCover() {
        return cover;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Expected as a fraction from 0 to 1, since DownloadHandler multiplies it by 100 to get a
        // percent.
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + url + ", packageName=" + packageName + ", fileName=" + fileName
                + ", path=" + path + ", status=" + status + ", installed=" + installed
                + ", currentBytes=" + currentBytes + ", totalBytes=" + totalBytes
                + ", speed=" + speed + ", progress=" + progress + "}";
    }
}
