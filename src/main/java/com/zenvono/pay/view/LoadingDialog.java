/*
 * A progress dialog whose content is a horizontal row: a spinner, then the message text. It uses
 * 16dp of outer padding and a 16dp gap before the text, and is set as the content in the
 * constructor.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.utils.DensityUtil;

/**
 * 加载进度框：转圈 + 一行提示文字
 * The content is built in code, so setMessage works right after construction, before show().
 */
public class LoadingDialog extends BaseDialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        // Converted to pixels once and reused for both the outer padding and the left padding of
        // the text.
        int padding = DensityUtil.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageText = new TextView(context);
        messageText.setPadding(padding, 0, 0, 0);
        layout.addView(messageText);
        setContentView(layout);
    }

    /**
     * 设置提示文字
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }
}
