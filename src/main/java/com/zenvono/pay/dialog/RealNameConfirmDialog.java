package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.inter.ConfirmListener;

/**
 * 未成年实名确认弹框
 * Warns that the ID number belongs to a minor before it is submitted. The parent RealNameDialog is
 * hidden (not dismissed, which would report a cancel) while this one shows; the listener decides
 * whether to show it again or submit.
 */
public class RealNameConfirmDialog extends ConfirmDialog {

    private RealNameDialog parent;

    public RealNameConfirmDialog(Context context, RealNameDialog parent) {
        super(context, null, ZenvoNoPaySdk.getStringByName("af_real_name_modify"), ZenvoNoPaySdk.getStringByName("af_affirm"));
        this.parent = parent;
        setMessage(ZenvoNoPaySdk.getStringByName("af_real_name_minor_tip"));
        // Back would leave the parent hidden with nothing on screen, so one of the buttons must be
        // chosen.
        setCancelable(false);
    }

    @Override
    public RealNameConfirmDialog setConfirmListener(ConfirmListener listener) {
        super.setConfirmListener(listener);
        return this;
    }

    @Override
    public void show() {
        // The parent is hidden before this one shows, so only one is visible. The parent keeps its
        // input and can be shown again with show().
        parent.hide();
        super.show();
    }
}
