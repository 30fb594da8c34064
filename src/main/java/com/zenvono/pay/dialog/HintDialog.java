package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.ZenvoNoPaySdk;

/**
 * 提示框
 * Shows the "af_hint_message" text with one button that closes it.
 */
public class HintDialog extends MessageDialog {

    public HintDialog(Context context) {
        // Uses its own "dialog_hint" layout, which must still hold tv_message and btn_confirm.
        super(context, "dialog_hint", ZenvoNoPaySdk.getStringByName("af_hint_message"),
                ZenvoNoPaySdk.getStringByName("af_user_know"));
    }
}
