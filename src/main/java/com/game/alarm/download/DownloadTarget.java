package com.game.alarm.download;

/**
 * 可下载的对象(如游戏列表中的一项), 由 DownloadViewHelper 根据它显示下载按钮和处理点击.
 */
public interface DownloadTarget {

    /**
     * 该对象的下载信息, 还没有下载过时为 null
     */
    DownloadInfo getDownloadInfo();

    /**
     * 应用是否已安装
     */
    boolean isInstalled();

    /**
     * 已安装的应用是否有新版本
     */
    boolean hasUpdate();

    String getName();

    String getPackageName();

    /**
     * DownloadService keys its download records by this url.
     */
    String getUrl();

    String getFileName();
}
