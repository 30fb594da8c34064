/*
 * Agreement prompt. The constructor inflates "dialog_agreement", fills in the message, an
 * underlined agreement link and the disagree and agree buttons, and routes all three clicks to
 * onClick. onCreate installs the view through setDialogContent, so a touch outside does not close
 * it. Only agree reaches the AgreeListener, after the dialog is dismissed. Disagree just
 * dismisses.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.Navigator;

/**
 * 用户协议确认弹框
 * Asks the user to accept the agreement before registering or logging in; the agreement link opens
 * the protocol page.
 */
public class AgreementDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept as an Activity because the agreement page is opened with it.
     */
    private Activity activity;
    private View contentView;
    private TextView agreementText;
    private Button cancelButton;
    private Button confirmButton;
    private AgreeListener agreeListener;

    public interface AgreeListener {
        void onAgree();
    }

    public AgreementDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Built in the constructor so the views exist before show(). onCreate only attaches the
        // view.
        contentView = inflateViewByXML("dialog_agreement");
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_agreement_tip"));
        agreementText = (TextView) findViewByName(contentView, "tv_agreement");
        // The text is wrapped in <u> so it reads as a tappable link.
        agreementText.setText(Html.fromHtml("<u>" + ZenvoNoPaySdk.getStringByName("af_user_agreement") + "</u>"));
        cancelButton = (Button) findViewByName(contentView, "btn_cancel");
        cancelButton.setText(ZenvoNoPaySdk.getStringByName("af_disagree"));
        confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_agree"));
        agreementText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogContent(contentView);
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public AgreementDialog setAgreeListener(AgreeListener listener) {
        this.agreeListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == agreementText) {
            // The dialog stays open, so the user can still accept after reading.
            Navigator.openCompanyInfo(activity);
        } else if (v == confirmButton) {
            // Dismissed first, so the dialog is already closed when onAgree runs.
            dismiss();
            // With no listener set, agree only closes the dialog, just like disagree.
            if (agreeListener != null) {
                agreeListener.onAgree();
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
