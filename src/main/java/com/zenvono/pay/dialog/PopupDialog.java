package com.zenvono.pay.dialog;

import android.app.Activity;

/**
 * 图片公告弹框
 * A bare SDK dialog: the caller sets its window content after show(), so no layout is inflated
 * here.
 */
public class PopupDialog extends BaseDialog {

    public PopupDialog(Activity activity) {
        // Only the base setup runs. The window stays empty until the caller fills it.
        super(activity);
    }
}
