package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 支付成功（无需再支付）提示框
 * Shown once nothing is left to pay; its button closes the dialog and finishes the pay screen, so
 * a result set by the screen is delivered.
 */
public class NoAmountDialog extends MessageDialog {

    /**
     * Kept only to finish the pay screen from the button.
     */
    private Activity activity;

    public NoAmountDialog(Activity activity) {
        super(activity, "dialog_message", ZenvoNoPaySdk.getStringByName("af_pay_succ"),
                ZenvoNoPaySdk.getStringByName("af_affirm"));
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the button closes it, so the pay screen is always finished after a success.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the activity is finished, so its window does not outlive the
        // activity.
        super.onClick(v);
        activity.finish();
    }
}
