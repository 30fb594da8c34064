package com.zenvono.pay.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 支付失败提示框
 * Shows "af_pay_failed", or the reason given through setMessage; the pay screen stays open.
 */
public class PayFailDialog extends MessageDialog {

    public PayFailDialog(Activity activity) {
        // Starts with the generic failure text. setMessage may replace it.
        super(activity, "dialog_message", ZenvoNoPaySdk.getStringByName("af_pay_failed"),
                ZenvoNoPaySdk.getStringByName("af_affirm"));
    }

    /**
     * An empty reason keeps the default text.
     */
    public PayFailDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        // Returns this, so a caller can chain setMessage(reason).show().
        return this;
    }
}
