/*
 * Loads one image per call on a new thread using ImageLoader.loadBitmap. On the main thread it
 * then resizes the view when a size was given and sets the bitmap. The callback field is read when
 * the result arrives, not when the load started, so overlapping loads report to whichever callback
 * is current at that moment.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 单张图片加载（头像、公告图）：子线程下载，主线程显示，可指定显示尺寸。
 * The callback given to load() is kept by this shared loader and told about every later load too
 * (displayImage included) until it is replaced or cleared with setCallback(null).
 */
public class ImageLoader2 {

    /**
     * 加载结果回调（主线程）
     */
    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    private static ImageLoader2 instance;

    private final Handler mainHandler;
    private LoadCallback callback;

    private ImageLoader2(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static synchronized ImageLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader2(context.getApplicationContext());
        }
        return instance;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * 按原图大小显示
     */
    public void displayImage(String url, ImageView imageView) {
        // With no size there is no subsampling and no layout change.
        start(url, imageView, 0, 0);
    }

    /**
     * 以 width x height 显示，并把 callback 设为当前回调
     */
    public void load(String url, ImageView imageView, int width, int height, LoadCallback callback) {
        this.callback = callback;
        start(url, imageView, width, height);
    }

    private void start(final String url, final ImageView imageView, final int width, final int height) {
        // Each call starts a fresh thread, with no pool and no cache, so loading the same url
        // again downloads it again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Subsamples toward width x height, so the bitmap is not smaller than the target
                // unless the source itself is.
                final Bitmap bitmap = ImageLoader.loadBitmap(url, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the view is left untouched.
                        if (bitmap == null) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        // Both values must be positive; a 0 in either keeps the view's current
                        // layout size.
                        if (width > 0 && height > 0) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            // A view not yet in a layout has no params, so new ones are built here
                            // and attached by setLayoutParams.
                            if (params == null) {
                                params = new ViewGroup.LayoutParams(width, height);
                            }
                            params.width = width;
                            params.height = height;
                            imageView.setLayoutParams(params);
                        }
                        // The view is not checked against a newer request, so two quick loads into
                        // one view end with whichever finishes last.
                        imageView.setImageBitmap(bitmap);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }
}
