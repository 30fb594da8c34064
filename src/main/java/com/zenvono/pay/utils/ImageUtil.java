/*
 * Writes a Bitmap to a file on a new background thread and then reports back on the main thread.
 * saveBitmap creates the parent directories, compresses the image as JPEG at quality 80 and closes
 * the stream. It then posts onFinish through a Handler bound to the context's main looper, whether
 * the write succeeded or threw. Failures are only logged, so the listener cannot tell success from
 * failure.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存
 */
public class ImageUtil {

    /**
     * 保存结束回调（主线程）
     */
    public interface OnSaveListener {
        void onFinish();
    }

    /**
     * 在子线程把 bitmap 以 JPEG（质量 80）写到 path，写完（成功或失败）后在主线程回调 onFinish
     */
    public static void saveBitmap(Context context, final String path, final Bitmap bitmap,
                                  final OnSaveListener listener) {
        // The Handler is built before the worker starts and is tied to the main looper, so the
        // callback runs on the UI thread whatever thread called saveBitmap.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    File file = new File(path);
                    // getParentFile is null for a bare file name with no directory part, so mkdirs
                    // is skipped in that case.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                } catch (Exception e) {
                    LogUtil.e("ImageUtil", e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This is posted after the finally block, so onFinish fires even when opening the
                // stream or compressing threw.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
        }).start();
    }
}
