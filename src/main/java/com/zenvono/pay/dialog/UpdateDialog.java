/*
 * Offers an app update in a dialog whose confirm button either starts a download with progress or
 * opens the address in a browser. The force flag given to the constructor shapes every step: it
 * hides cancel, blocks back in onCreate, and keeps the dialog up after each path. download()
 * drives the progress bar and the button state through HttpUtil's callbacks.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.AppUtil;

import java.io.File;
import java.util.Locale;

/**
 * 版本更新弹框
 * An ".apk" address is downloaded with HttpUtil.downloadFile and installed; any other address
 * (e.g. a store page) is opened in the browser. A forced update has no cancel button, cannot be
 * cancelled and stays open after the download or the browser is started.
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private String downUrl;
    private boolean force;
    private View contentView;
    private ProgressBar progressBar;
    private Button cancelButton;
    private Button confirmButton;

    public UpdateDialog(Activity activity, String downUrl, String version, boolean force) {
        super(activity);
        this.activity = activity;
        this.downUrl = downUrl;
        this.force = force;
        contentView = inflateViewByXML("dialog_update");
        TextView titleText = (TextView) findViewByName(contentView, "tv_title");
        // Locale.ENGLISH keeps the formatted title the same whatever the device's locale; the
        // version fills the format argument of af_update_title.
        titleText.setText(String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_update_title"), version));
        TextView messageText = (TextView) findViewByName(contentView, "tv_message");
        messageText.setText(ZenvoNoPaySdk.getStringByName("af_update_tip"));
        progressBar = (ProgressBar) findViewByName(contentView, "pb_download");
        // onProgress passes its value straight to the bar, so a value of 100 fills it.
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        cancelButton = (Button) findViewByName(contentView, "btn_cancel");
        cancelButton.setText(ZenvoNoPaySdk.getStringByName("af_update_later"));
        confirmButton = (Button) findViewByName(contentView, "btn_confirm");
        confirmButton.setText(ZenvoNoPaySdk.getStringByName("af_update_now"));
        if (force) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        // Back cancels only a non-forced update; touching outside never closes it.
        setCancelable(!force);
        AppUtil.setDialogWidth(activity, this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        } else if (v == confirmButton) {
            // The check ignores case, so "App.APK" is downloaded too; any other address, including
            // one with a query after ".apk", goes to the browser.
            if (downUrl.toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
                download();
            } else {
                AppUtil.openUrl(activity, downUrl);
                // A forced dialog stays up, so it is still shown when the user returns from the
                // browser.
                if (!force) {
                    dismiss();
                }
            }
        }
    }

    private void download() {
        HttpUtil.downloadFile(downUrl, new HttpUtil.DownloadListener2() {
            @Override
            public void onStart() {
                // The button stays off while downloading, so one tap starts one download.
                confirmButton.setEnabled(false);
                // The bar is reset before it is shown, so a retry after a failure starts from 0
                // instead of the last value.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(File downloadFile) {
                progressBar.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                AppUtil.installApk(activity, downloadFile);
                // A non-forced dialog may already have been closed by back or by cancel during the
                // download, so it is only dismissed if it is still showing.
                if (!force && isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                // Turning the button back on lets the user tap again to retry.
                confirmButton.setEnabled(true);
                Toast.makeText(activity, ZenvoNoPaySdk.getStringByName("af_download_fail"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
