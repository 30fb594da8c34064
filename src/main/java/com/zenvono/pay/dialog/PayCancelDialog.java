package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 支付取消提示框
 * The pay screen stays open, so the user can pay again.
 */
public class PayCancelDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View contentView;

    public PayCancelDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_pay_cancel");
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_pay_cancel"));
        Button confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_affirm"));
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogContent(contentView);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
