package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 确认弹框（取消 / 确定）
 * The buttons only report to the ConfirmListener; the listener dismisses the dialog itself.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private View contentView;
    private TextView titleText;
    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;
    private ConfirmListener confirmListener;

    /**
     * A null title hides the title row; a null button text keeps the default
     * "af_cancel" / "af_affirm" text.
     */
    public ConfirmDialog(Context context, String title, String cancelText, String confirmText) {
        super(context);
        this.context = context;
        // Built here, before onCreate, so setMessage works before the first show().
        contentView = inflateViewByXML("dialog_confirm");
        titleText = (TextView) findViewByName(contentView, "tv_title");
        messageText = (TextView) findViewByName(contentView, "tv_message");
        cancelButton = (Button) findViewByName(contentView, "btn_cancel");
        confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        if (TextUtils.isEmpty(title)) {
            // The row is GONE, not INVISIBLE, so the title takes no space.
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        cancelButton.setText(TextUtils.isEmpty(cancelText) ? ZenvoNoPaySdk.getStringByName("af_cancel") : cancelText);
        confirmButton.setText(TextUtils.isEmpty(confirmText) ? ZenvoNoPaySdk.getStringByName("af_affirm") : confirmText);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show(), so the content view is attached only then.
        setDialogContent(contentView);
    }

    public void setMessage(CharSequence message) {
        // Works at any time after construction, also while the dialog is showing.
        messageText.setText(message);
    }

    public ConfirmDialog setConfirmListener(ConfirmListener listener) {
        // Set the listener before the user can click, or a click takes the plain dismiss path.
        this.confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a button just closes the dialog.
        if (confirmListener == null) {
            // Without a listener, both buttons just dismiss the dialog.
            dismiss();
        } else if (v == confirmButton) {
            // The dialog stays open until the listener dismisses it. A listener that does not
            // dismiss leaves it showing.
            confirmListener.onConfirm();
        } else if (v == cancelButton) {
            confirmListener.onCancel();
        }
    }
}
