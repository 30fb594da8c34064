package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.Notice;

/**
 * 文字公告弹框
 * Closing goes through cancel(), so the cancel listener set by NoticeManager shows the next
 * notice.
 */
public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View contentView;

    /**
     * title and content come from notice. The content goes through Html.fromHtml, so tags are
     * rendered, not shown as text.
     */
    public NoticeDialog(Activity activity, Notice notice) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_notice");
        TextView titleText = (TextView) findViewByName(contentView, "tv_title");
        titleText.setText(notice.getTitle());
        TextView contentText = (TextView) findViewByName(contentView, "tv_content");
        // The content may carry HTML; links in it open in the browser and long text scrolls.
        contentText.setText(Html.fromHtml(notice.getContent()));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // When the dialog is cancelable, a back press also cancels and reaches the same listener.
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
        // cancel(), not dismiss(): only cancel fires the OnCancelListener that shows the next
        // notice.
        cancel();
    }
}
