package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 防沉迷实名提示框
 * Shown when the server stops a request until the user is verified (code 110); "go" opens
 * RealNameDialog with the minor warning on.
 */
public class RealNameTipDialog extends ConfirmDialog implements ConfirmListener {

    private Context context;

    public RealNameTipDialog(Context context) {
        super(context, null, ZenvoNoPaySdk.getStringByName("af_cancel"), ZenvoNoPaySdk.getStringByName("af_go_real_name"));
        this.context = context;
        setMessage(ZenvoNoPaySdk.getStringByName("af_real_name_tip"));
        setConfirmListener(this);
    }

    @Override
    public void onCancel() {
        // Cancel only closes. The stopped request is not retried here.
        dismiss();
    }

    @Override
    public void onConfirm() {
        dismiss();
        // Same cancelable flag as the guide's call, but with the minor warning on.
        new RealNameDialog(context, true, true).show();
    }
}
