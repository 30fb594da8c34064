package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 账号冻结 / 登录失效提示框
 * Shows the message passed in (frozen account or session timeout) with one button that closes it.
 */
public class AccountFrozenDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View contentView;
    private Button confirmButton;

    public AccountFrozenDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_account_frozen");
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(message);
        confirmButton = (Button) findViewByName(contentView, "btn_confirm");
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
