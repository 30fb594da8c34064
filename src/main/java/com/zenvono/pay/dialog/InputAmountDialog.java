/*
 * Collects a custom recharge amount in a two-button dialog whose view is built in the constructor
 * and attached in onCreate. Confirm checks the typed text, then calls back into the owning
 * RechargeActivity before closing; cancel only closes.
 */
package com.zenvono.pay.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.RechargeActivity;

/**
 * 输入充值金额弹框
 * Confirm clears the preset highlight and hands the whole-number amount to
 * RechargeActivity.setAmount, which updates the total; cancel leaves the screen as it was.
 */
public class InputAmountDialog extends BaseDialog implements View.OnClickListener {

    private RechargeActivity activity;
    private View contentView;
    private EditText amountInput;
    private Button cancelButton;
    private Button confirmButton;

    public InputAmountDialog(RechargeActivity activity, String hint) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_input_amount");
        amountInput = (EditText) findViewByName(contentView, "et_amount");
        amountInput.setHint(hint);
        // Digits only: the recharge screen parses the text as a whole number.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        cancelButton = (Button) findViewByName(contentView, "btn_cancel");
        cancelButton.setText(ZenvoNoPaySdk.getStringByName("af_cancel"));
        confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_affirm"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view already exists from the constructor; this only hands it to the base class for
        // display.
        setDialogContent(contentView);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Trimming makes input of only spaces count as empty.
            String amount = amountInput.getText().toString().trim();
            // Empty text and a value of zero are both rejected with a toast, and the dialog stays
            // open: "0" or "000" parse to 0.0 and fail, while "25" passes.
            if (TextUtils.isEmpty(amount) || Double.parseDouble(amount) <= 0) {
                Toast.makeText(activity, ZenvoNoPaySdk.getStringByName("af_recharge_f_tip1"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The activity is touched only after the check passes, so a rejected entry leaves its
            // selection and amount unchanged.
            activity.resetAmountSelection();
            activity.setAmount(amount);
            dismiss();
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
