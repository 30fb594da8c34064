package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 提示框
 * Shows the "af_hint_message" text with one button that closes it.
 */
public class HintDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private View contentView;

    public HintDialog(Context context) {
        super(context);
        this.context = context;
        contentView = inflateViewByXML("dialog_hint");
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_hint_message"));
        Button confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_user_know"));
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
    }
}
