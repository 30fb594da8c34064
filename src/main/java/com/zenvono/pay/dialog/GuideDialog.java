package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.inter.RefreshListener;

/**
 * 实名认证引导弹框
 * Shown before paying by a user without real-name auth. "Go" opens RealNameDialog (its success
 * reaches the pay screen through the SDK's AuthSuccessListener); "skip" asks the screen to go on
 * through RefreshListener.onRefresh().
 */
public class GuideDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View contentView;
    private Button cancelButton;
    private Button confirmButton;

    public GuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_guide");
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_guide_real_name_tip"));
        cancelButton = (Button) findViewByName(contentView, "btn_cancel");
        cancelButton.setText(ZenvoNoPaySdk.getStringByName("af_guide_skip"));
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
            // Cancelable, and without the minor warning: this is a guide, not an anti-addiction
            // stop.
            new RealNameDialog(activity, true, false).show();
        } else if (v == cancelButton) {
            if (activity instanceof RefreshListener) {
                ((RefreshListener) activity).onRefresh();
            }
        }
    }
}
