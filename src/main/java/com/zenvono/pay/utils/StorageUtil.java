/*
 * Holds app-wide File locations under one folder on external storage and creates them when the
 * class first loads. It also provides helpers that create folders and delete files. The public
 * static fields are mutable shared state set by createRootDir. deleteFileAndNotify runs deleteFile
 * on a new thread and posts the success toast back to the main thread.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.pay.ZenvoNoPaySdk;

import java.io.File;

public class StorageUtil {

    public static File rootDir = null; // 文件根目录
    public static File downloadDir = null; // 文件下载目录
    public static File cacheDir = null; // 文件缓存目录
    public static File tempDir = null; // 临时文件目录
    public static File imageCacheDir = null; // 图片缓存目录

    static {
        // Runs once when the class loads, so touching any member creates the folders.
        createRootDir();
    }

    /*初始化文件目录并创建*/
    public static void createRootDir() {
        // 文件根目录
        rootDir = new File(Environment.getExternalStorageDirectory(), "anfengdatabase");

        // 文件下载目录
        downloadDir = new File(rootDir, "download");
        // 文件缓存目录
        cacheDir = new File(rootDir, "cache");
        // 临时文件目录
        tempDir = new File(rootDir, "temp");
        // 图片缓存目录
        imageCacheDir = new File(rootDir, "imageCache");

        // Only these three folders are created; tempDir and imageCacheDir stay plain paths until a
        // caller creates them.
        File[] dirs = {rootDir, downloadDir, cacheDir};
        createDirs(dirs);
    }

    /*创建文件夹*/
    public static void createDirs(File... dirs) {
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                if (!dirs[i].exists()) {
                    // mkdirs also creates any missing parent folders, and its result is not
                    // checked.
                    dirs[i].mkdirs();
                }
            }
        }
    }

    /** 根据给定的文件路径，将其删除并通知用户.
     */
    public static void deleteFileAndNotify(final Context context, final String filePath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (deleteFile(filePath)) {
                    // The toast must run on the main looper; nothing is shown when deletion fails.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, ZenvoNoPaySdk.getStringByName("af_download_file_deleted"));
                        }
                    });
                }
            }

        }).start();
    }

    /*根据文件路径删除文件*/
    public static boolean deleteFile(String filePath) {
        boolean isDeleted = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // A missing file or a failed delete returns false.
                isDeleted = file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDeleted;
    }
}
