package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 账号冻结 / 登录失效提示框
 * Shows the message passed in (frozen account or session timeout) with one button that closes it.
 */
public class AccountFrozenDialog extends MessageDialog {

    public AccountFrozenDialog(Activity activity, String message) {
        // Uses the layout "dialog_account_frozen" with the given message and a single "af_affirm"
        // button.
        super(activity, "dialog_account_frozen", message, ZenvoNoPaySdk.getStringByName("af_affirm"));
    }
}
