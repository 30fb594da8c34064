/*
 * Shows the user's real-name status and a name and ID-number form, and submits both through
 * AccountApi. A verified cached user is shown with masked values and locked fields; otherwise the
 * form is empty and editable. A successful submit updates the cached UserInfo in place, sets
 * result code 21 and closes the activity.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.EditTextUtil;
import com.zenvono.pay.view.LoadingDialog;

public class RealNameActivity extends BaseActivity {
    private View rootView;
    private EditText nameEditText;
    private EditText idNumberEditText;
    private Button confirmButton;
    private TextView anewConditionText;
    private TextView conditionText;
    private String realName;
    private String idNumber;
    private LoadingDialog loadingDialog;
    /**
     * Read once when the activity is built; a successful submit changes this same object, so
     * others holding it see the new state.
     */
    private UserInfo userInfo = ZenvoNoPaySdk.getInstance().getCurrentUser();
    @Override
    public String getAnfanTitle() {
        return getString("real_name");
    }

    @Override
    public View onCreateView() {
        rootView = inflateViewByXML("activity_real_name");
        initViews();
        checkRealNameStatus();
        return rootView;
    }

    private void initViews() {
        nameEditText = (EditText) findViewByName(rootView,"et_real_name");
        idNumberEditText = (EditText) findViewByName(rootView,"et_id_number");
        confirmButton = (Button) findViewByName(rootView,"btn_affirm");
        anewConditionText = (TextView) findViewByName(rootView,"tv_anew_condition");
        conditionText = (TextView) findViewByName(rootView,"tv_condition");

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);

        // The activity is the click listener for both views, and onMyClick tells them apart by
        // identity.
        anewConditionText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void checkRealNameStatus() {
        if (userInfo != null && userInfo.realNameVerified) {
            updateStatusView(3);
        } else {
            updateStatusView(1);
        }
    }

    @Override
    protected void onMyClick(View v) {
        if (v == confirmButton) {
            // Checks run in order and stop at the first failure: empty name, name shorter than 2,
            // empty ID number, then AppUtil.isValidIdCard.
            realName = nameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                showShortToast(ZenvoNoPaySdk.getStringByName("af_input_name"));
                return;
            }
            // Trimming comes first, so an input of "  A " becomes "A" and is rejected for length
            // 1.
            if (realName.length() < 2) {
                showShortToast(ZenvoNoPaySdk.getStringByName("af_input_real_name"));
                return;
            }
            idNumber = idNumberEditText.getText().toString().trim();
            if (TextUtils.isEmpty(idNumber)) {
                showShortToast(ZenvoNoPaySdk.getStringByName("af_input_id_card"));
                return;
            }

            if (!AppUtil.isValidIdCard(idNumber)) {
                showShortToast(ZenvoNoPaySdk.getStringByName("af_input_real_id_card"));
                return;
            }
            submitRealName(realName, idNumber);
        } else if (v == anewConditionText) {
            updateStatusView(2);
        }
    }

    private void submitRealName(final String name, final String idNumber) {
        AccountApi.getInstance().attestUser(this, name, idNumber, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String response) {
                // The loading dialog shown in beginOnNetWork is closed before the reply is
                // handled, on both the success and the error path.
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    if (code == 1) {
                        showShortToast(getString("commit_succeed"));
                        if (userInfo != null) {
                            userInfo.setRealName(name);
                            userInfo.setIdNumber(idNumber);
                            userInfo.setRealNameVerified(true);
                        }
                        // The caller gets result code 21 only after the cached user has been
                        // marked verified.
                        setResult(21);
                        finish();
                    } else {
                        // For a non-1 code the raw response text is shown as the toast.
                        showShortToast(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork() {
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void failedOnError(int code, String message) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
 
    /**
     * Type 1 is the unverified form, 2 the form opened again by the user, and 3 the verified view;
     * any other value changes nothing.
     */
    private void updateStatusView(int type) {
        switch (type) {
            case 1:
                conditionText.setText(getString("no_condition"));
                showInputState();
                break;
            case 2:
                conditionText.setText(getString("anew_condition"));
                showInputState();
                break;
            case 3:
                conditionText.setText(getString("already_condition"));
                conditionText.setTextColor(Color.parseColor("#31b960"));
                // Case 3 reads userInfo without a null check; checkRealNameStatus passes 3 only
                // when userInfo is not null.
                nameEditText.setText(AppUtil.maskName(userInfo.getRealName()));
                idNumberEditText.setText(AppUtil.maskIdNumber(userInfo.getIdNumber()));
                EditTextUtil.setEditTextEnabled(nameEditText, false);
                EditTextUtil.setEditTextEnabled(idNumberEditText, false);
                confirmButton.setVisibility(View.GONE);
                anewConditionText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showInputState() {
        // Resets everything case 3 changed: red status color, cleared and enabled fields, confirm
        // button shown and re-verify link hidden.
        conditionText.setTextColor(Color.parseColor("#ff3600"));
        nameEditText.setText("");
        idNumberEditText.setText("");
        EditTextUtil.setEditTextEnabled(idNumberEditText, true);
        EditTextUtil.setEditTextEnabled(nameEditText, true);
        confirmButton.setVisibility(View.VISIBLE);
        anewConditionText.setVisibility(View.GONE);
    }
}
