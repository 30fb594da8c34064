package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 支付失败提示框
 * Shows "af_pay_failed", or the reason given through setMessage; the pay screen stays open.
 */
public class PayFailDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View contentView;
    private TextView messageText;

    public PayFailDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_pay_fail");
        messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_pay_failed"));
        Button confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_affirm"));
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogContent(contentView);
    }

    /**
     * An empty reason keeps the default text.
     */
    public PayFailDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
