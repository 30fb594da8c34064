package com.zenvono.pay.dialog;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.inter.ConfirmListener;

import java.util.Locale;

/**
 * 充值账号确认弹框
 * Shown when the recharge uid is not the current user's; confirming places the order for it.
 */
public class ConfirmUidDialog extends ConfirmDialog {

    /**
     * The message is "af_confirm_uid_tip" formatted with the uid (one %s).
     */
    public ConfirmUidDialog(final RechargeActivity activity, String title, String cancelText, String confirmText, String uid) {
        super(activity, title, cancelText, confirmText);
        // A fixed locale keeps the format independent of the device locale. Without a %s in the
        // resource, the uid is left out and nothing fails.
        setMessage(String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_confirm_uid_tip"), uid));
        setConfirmListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                // Cancel only closes the dialog. No order is made.
                dismiss();
            }

            @Override
            public void onConfirm() {
                dismiss();
                // submit() has already checked the amount, so the order is built directly.
                activity.createOrder();
            }
        });
    }
}
