/*
 * Shows a fixed hint after a password reset request, with a single acknowledge button that closes
 * it. The view is inflated and the button is wired in the constructor, so contentView is ready
 * before onCreate attaches it. The context must be an Activity because it is cast and then used to
 * find views and set the dialog width.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 忘记密码点击后弹出的提示框
 *
 */
public class ResetPasswordHintDialog extends BaseDialog implements View.OnClickListener {


    private Activity activity;
    private ViewGroup contentView;
    private Button confirmButton;

    public ResetPasswordHintDialog(Context context) {
        super(context);
        activity = (Activity)context;
        initView();
    }


    private void initView() {
        contentView =(ViewGroup) getLayoutInflater().inflate(
                ResourceUtil.getLayoutId(getContext(),"dialog_resetting_password_hint"), null);
        // The button is found by resource name inside the inflated view and then given localized
        // text and a fixed blue colour.
        confirmButton = (Button) ResourceUtil.findViewByName(activity, contentView, "anfan_btn_confirm");
        confirmButton.setOnClickListener(this);
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_user_know"));
        confirmButton.setTextColor(Color.parseColor("#3792e3"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show; the back key closes
        // the dialog, but touching outside does not.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        AppUtil.setDialogWidth(activity, this);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
