package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 防沉迷实名提示框
 * Shown when the server stops a request until the user is verified (code 110); "go" opens
 * RealNameDialog with the minor warning on.
 */
public class RealNameTipDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private View contentView;
    private Button cancelButton;
    private Button confirmButton;

    public RealNameTipDialog(Context context) {
        super(context);
        this.context = context;
        contentView = inflateViewByXML("dialog_real_name_tip");
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_real_name_tip"));
        cancelButton = (Button) findViewByName(contentView, "btn_cancel");
        cancelButton.setText(ZenvoNoPaySdk.getStringByName("af_cancel"));
        confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_go_real_name"));
        cancelButton.setOnClickListener(this);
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
        if (v == confirmButton) {
            new RealNameDialog(context, true, true).show();
        }
    }
}
