package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 支付取消提示框
 * The pay screen stays open, so the user can pay again.
 */
public class PayCancelDialog extends MessageDialog {

    public PayCancelDialog(Activity activity) {
        // Only the button closes it. No result is set, so the user can pay again.
        super(activity, "dialog_message", ZenvoNoPaySdk.getStringByName("af_pay_cancel"),
                ZenvoNoPaySdk.getStringByName("af_affirm"));
    }
}
