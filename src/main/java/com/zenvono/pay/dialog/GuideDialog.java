package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.inter.RefreshListener;

/**
 * 实名认证引导弹框
 * Shown before paying by a user without real-name auth. "Go" opens RealNameDialog (its success
 * reaches the pay screen through the SDK's AuthSuccessListener); "skip" asks the screen to go on
 * through RefreshListener.onRefresh().
 */
public class GuideDialog extends ConfirmDialog implements ConfirmListener {

    private Activity activity;

    public GuideDialog(Activity activity) {
        super(activity, null, ZenvoNoPaySdk.getStringByName("af_guide_skip"), ZenvoNoPaySdk.getStringByName("af_go_real_name"));
        this.activity = activity;
        setMessage(ZenvoNoPaySdk.getStringByName("af_guide_real_name_tip"));
        // The dialog is its own listener, so both buttons end in onCancel or onConfirm below.
        setConfirmListener(this);
    }

    @Override
    public void onCancel() {
        // Dismissed before onRefresh so the guide is gone when the screen goes on. An activity
        // that is not a RefreshListener gets no signal and stays as it was.
        dismiss();
        if (activity instanceof RefreshListener) {
            ((RefreshListener) activity).onRefresh();
        }
    }

    @Override
    public void onConfirm() {
        // Dismissed first so only the real-name dialog is on screen.
        dismiss();
        // Cancelable, and without the minor warning: this is a guide, not an anti-addiction
        // stop.
        new RealNameDialog(activity, true, false).show();
    }
}
