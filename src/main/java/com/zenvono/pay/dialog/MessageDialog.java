package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 单按钮提示框
 * The layout's "tv_message" shows the message and its "btn_confirm" closes the dialog; the base of
 * the SDK's one-button dialogs (hint, frozen account, pay cancelled, failed, nothing left to pay).
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    /**
     * Protected so subclasses such as PayFailDialog can replace the text after construction.
     */
    protected TextView messageText;

    /**
     * xml names the layout, which must contain "tv_message" and "btn_confirm".
     */
    public MessageDialog(Context context, String xml, String message, String buttonText) {
        super(context);
        contentView = inflateViewByXML(xml);
        messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(message);
        Button confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(buttonText);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogContent(contentView);
    }

    @Override
    public void onClick(View v) {
        // Any click closes it. Subclasses that do more call super.onClick first.
        dismiss();
    }
}
