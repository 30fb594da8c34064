package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;

/**
 * 账号截图浮层：注册 / 游客登录成功后，在界面上盖一层半透明的加载浮层，把显示账号密码的控件截图存进相册，
 * 完成后回调 ShowCallback.onShown。
 * The work starts on a later main-loop pass, so a callback set right after show() is still called.
 */
public class GuideOverlay {

    /**
     * 浮层显示（且截图保存完）后回调
     */
    public interface ShowCallback {
        void onShown();
    }

    private final Activity activity;
    private FrameLayout overlay;
    private Runnable onDismiss;
    private ShowCallback showCallback;

    public GuideOverlay(Activity activity) {
        this.activity = activity;
    }

    public void setShowCallback(ShowCallback callback) {
        this.showCallback = callback;
    }

    /**
     * 显示浮层
     *
     * @param target      要截图的控件
     * @param onDismiss   浮层移除时执行
     * @param saveCapture 是否把 target 的截图存进相册（Pictures 目录，文件名 account_时间.jpg）
     * @param autoDismiss 回调 onShown 之后是否自动移除浮层
     */
    public void show(View target, Runnable onDismiss, boolean saveCapture, final boolean autoDismiss) {
        // Kept for dismiss(), which runs it only when the overlay is actually removed.
        this.onDismiss = onDismiss;
        // Captured before the overlay is added, so the overlay is not in the picture; a copy is
        // kept because the drawing cache can be rebuilt while the file is written.
        Bitmap cache = saveCapture ? ViewUtil.captureView(target) : null;
        // The copy is made first, so a rebuilt drawing cache cannot change the pixels while they
        // are being written.
        final Bitmap capture = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        overlay = new FrameLayout(activity);
        // Alpha 0x66 is about 40% opaque black.
        overlay.setBackgroundColor(0x66000000);
        // Swallows touches so the screen below cannot be used while the overlay is up.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added over the content view at MATCH_PARENT, so it covers everything the activity lays
        // out.
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Posted so the overlay is attached and drawn before saving starts, and so a callback set
        // after show() returns is still seen.
        overlay.post(new Runnable() {
            @Override
            public void run() {
                if (capture == null) {
                    // Nothing to save (not asked, or the target has no size yet).
                    finishShow(autoDismiss);
                    return;
                }
                // The millisecond timestamp keeps repeated captures from overwriting each other.
                final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "account_" + System.currentTimeMillis() + ".jpg");
                ImageUtil.saveBitmap(activity, file.getPath(), capture,
                        new ImageUtil.OnSaveListener() {
                            @Override
                            public void onFinish() {
                                // Asks the media scanner to index the new file so that it shows in
                                // the gallery.
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                finishShow(autoDismiss);
                            }
                        });
            }
        });
    }

    /**
     * onShown runs before any auto dismiss, so the overlay is still attached when the callback
     * runs.
     */
    private void finishShow(boolean autoDismiss) {
        if (showCallback != null) {
            showCallback.onShown();
        }
        if (autoDismiss) {
            dismiss();
        }
    }

    /**
     * 移除浮层
     */
    public void dismiss() {
        // The parent check makes a second dismiss() do nothing, so onDismiss runs at most once per
        // show.
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            if (onDismiss != null) {
                onDismiss.run();
            }
        }
    }
}
