package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.AppUtil;

/**
 * 支付成功（无需再支付）提示框
 * Shown once nothing is left to pay; its button closes the dialog and finishes the pay screen, so
 * a result set by the screen is delivered.
 */
public class NoAmountDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View contentView;

    public NoAmountDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_no_amount");
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_pay_succ"));
        Button confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_affirm"));
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        // Only the button closes it, so the pay screen is always finished after a success.
        setCancelable(false);
        AppUtil.setDialogWidth(activity, this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        activity.finish();
    }
}
