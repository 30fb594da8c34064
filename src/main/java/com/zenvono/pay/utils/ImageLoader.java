/*
 * Loads list icons. display tags the view with its url and serves the image from an LRU memory
 * cache when it can; otherwise it downloads on one of three pool threads, caches the bitmap and
 * posts it back to the main thread. loadBitmap is also the shared download-and-decode routine,
 * package-visible so ImageLoader2 can call it with a target size. getInstance keeps one instance,
 * built from the application context.
 */
package com.zenvono.pay.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图标加载：子线程下载，内存缓存（应用可用内存的 1/8），主线程显示。
 * The ImageView is tagged with its url, so a recycled row only shows the image it asked for last.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Measured in bytes through sizeOf, so the limit is a byte budget: a memory class of 64 MB
     * gives 8 MB.
     */
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Three threads cap concurrent downloads; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler;

    private ImageLoader(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        memoryCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * synchronized so two threads racing on the first call still share one instance; the
     * application context is stored, not the caller's.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 显示 url 的图片，空 url 不处理
     */
    public void display(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The tag is set before the cache check, so a pending download for an older url sees a
        // different tag and does not overwrite this image.
        imageView.setTag(url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Two displays of the same uncached url both download, because the cache is filled only
        // after a download finishes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, 0, 0);
                // On failure the view keeps whatever it showed before and nothing is cached, so a
                // later call tries again.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been rebound to another url during the download; only
                        // a matching tag gets this bitmap, though it is cached either way.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载并解码图片（在子线程调用）。reqWidth、reqHeight 大于 0 时按 2 的幂缩小到不小于该尺寸；失败返回 null
     */
    static Bitmap loadBitmap(String url, int reqWidth, int reqHeight) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The whole body is buffered in memory so it can be decoded twice, once for bounds and
            // once for pixels.
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Subsampling needs both sizes positive; display passes 0, 0 and so decodes at full
            // size.
            if (reqWidth > 0 && reqHeight > 0) {
                // This first pass only fills outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sampleSize = 1;
                // Doubles the sample size while the halved image still meets both targets. For
                // 1000x800 toward 200x200, a size of 2 gives 500x400, 4 gives 250x200, and 8 would
                // give 125x100, so 4 is used.
                while (options.outWidth / (sampleSize * 2) >= reqWidth
                        && options.outHeight / (sampleSize * 2) >= reqHeight) {
                    sampleSize *= 2;
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            LogUtil.e("ImageLoader", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
