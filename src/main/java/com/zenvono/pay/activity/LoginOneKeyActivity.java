/*
 * Runs a one-key login screen with three routes: an account login that opens LoginActivity, a
 * guest login, and a Facebook entry that shows only when SdkConfig reports a Facebook id. The
 * agreement checkbox keeps the agreed flag up to date. Guest and Facebook logins start at once
 * when agreed is set; otherwise they go through an AgreementDialog whose consent ticks the box. A
 * guest login makes an eight-digit password, stores it in the static guestPassword, and hands a
 * parsed user to VisitorLoginActivity. Back press sets cancelled and notifies the SDK listener,
 * and after that, later guest login failures are no longer reported.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.dialog.AgreementDialog;
import com.zenvono.pay.dialog.HintDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.Navigator;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

import java.security.SecureRandom;

public class LoginOneKeyActivity extends BaseFacebookLoginActivity implements CompoundButton.OnCheckedChangeListener {
    static String TAG = LoginOneKeyActivity.class.getSimpleName();
    /**
     * Static and overwritten by every guest login, so it holds the last generated guest password for
     * the whole process, not per activity.
     */
    public static String guestPassword = "123456";
    Uri loginUri = Uri.parse("content://com.zenvono.logincon/login/1");
    private TextView accountLoginButton, agreementText;
    private Button otherLoginButton;
    private LoadingDialog progressDialog;
    private CheckBox agreeCheckBox;
    private int attempts = 0;
    /**
     * Set only by onBackPressed; once true, failedOnError of a guest login still in flight no
     * longer calls onLoginFailure.
     */
    private boolean cancelled = false;
    /**
     * Read once when the activity object is built and may be null, so each use checks it first.
     */
    ZenvoNoSDKListener loginListener = ZenvoNoPaySdk.getInstance().getSdkListener();
    private LinearLayout facebookLayout;
    private HintDialog hintDialog;
    /**
     * Starts true before the checkbox reports any change, so until the user toggles the box the
     * guest and Facebook routes skip the agreement dialog.
     */
    private boolean agreed = true;

    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpViews();
    }

    /**
     * Inflates the layout by resource name, wires the views, then builds both dialogs; the loading
     * dialog can be closed with back but not by touching outside it.
     */
    private void setUpViews() {
        View view = inflateViewByXML("activity_login_onekey");
        setContentView(view);
        bindViews(view);
        hintDialog = new HintDialog(this);

        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    private void bindViews(View view) {
        accountLoginButton = (TextView) findViewByName(view, "btn_register");
        agreementText = (TextView) findViewByName(view, "af_tv_user_agreement");
        facebookLayout = (LinearLayout) findViewByName(view, "ll_facebook");
        // When no Facebook id is configured the entry is GONE, so the facebookLayout click branch
        // cannot be reached.
        facebookLayout.setVisibility(SdkConfig.hasFacebookId() ? View.VISIBLE : View.GONE);
        agreeCheckBox = (CheckBox) findViewByName(view, "af_cb_user_agree");
        otherLoginButton = (Button) findViewByName(view, "btn_other_login");
        TitleView titleView = (TitleView) findViewByName(view, "title_view");
        titleView.setIvBackGone(true);
        accountLoginButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onMyClick(View v) {
        if (v == accountLoginButton) {
            // This username is only logged; goToLogin reads the same extra again to forward it.
            String username = getIntent().getStringExtra("username");
            LogUtil.e(getTag(), "username:" + username);
            goToLogin();
        } else if (v == agreementText) {
            if (activityIsAvailable()) {
                Navigator.openCompanyInfo(this);
            }
        } else if (v == facebookLayout) {
            if (agreed) {
                LogUtil.e(TAG, "facebook_ID");
                startFacebookLogin();
            } else {
                // The dialog's consent first ticks the box, which sets agreed through
                // onCheckedChanged, so a second tap goes straight to the login.
                new AgreementDialog(this).setAgreeListener(new AgreementDialog.AgreeListener() {
                    @Override
                    public void onAgree() {
                        agreeCheckBox.setChecked(true);
                        startFacebookLogin();
                    }
                }).show();
            }
        } else if (v == otherLoginButton) {
            if (agreed) {
                LogUtil.e(TAG, "进行游客登录");
                touristLogin();
            } else {
                new AgreementDialog(this).setAgreeListener(new AgreementDialog.AgreeListener() {
                    @Override
                    public void onAgree() {
                        touristLogin();
                        agreeCheckBox.setChecked(true);
                    }
                }).show();
            }
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Appends num independent digits 0–9 from SecureRandom as text, so leading zeros are kept; for
     * example num 3 can give "047", and num 0 gives an empty string.
     */
    private String randomDigits(int num) {
        String result = "";
        for (int i = 0; i < num; i++) {
            result += RANDOM.nextInt(10);
        }
        return result;
    }

    private void touristLogin() {
        // Eight digits give 10^8 possible guest passwords, so two guests can get the same one.
        final String password = randomDigits(8); //生成游客登录随机密码
        // Assigned before the request is sent, so guestPassword changes even if the guest login
        // then fails.
        guestPassword = password;
        Log.e(TAG, "guestPassword: " + guestPassword + "----" + password);
        // beginOnNetWork disables the account login button and shows the loading dialog; onResult
        // and failedOnError both dismiss the dialog and make the button clickable again.
        AccountApi.getInstance().guestLogin(this, password, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String data) {
                // The dialog is dismissed only while the activity is usable, but the account login
                // button is re-enabled either way, so it is never left disabled.
                if (activityIsAvailable()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (accountLoginButton != null)
                    accountLoginButton.setClickable(true);
                LogUtil.e(getTag(), "登录成功");
                // Code 1 is success. A body that parses to null goes to failedOnError so the
                // listener hears of it, while any other code only shows the server text as a
                // toast.
                if (code == 1) {
                    UserInfo user = UserInfo.parse(data);
                    if (user != null) {
                        NoticeUtil.reportOneKeyRegister(user);
                        // The login itself is reported by VisitorLoginActivity once the user is set.
                        Intent intent = new Intent(LoginOneKeyActivity.this, VisitorLoginActivity.class);
                        intent.putExtra("user_info", user);
                        startActivity(intent);
                        // Hides this screen without finishing it; onResume makes it visible again
                        // when the user comes back.
                        setVisible(false);
                    } else {
                        failedOnError(code, data);
                    }
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void beginOnNetWork() {
                if (null != accountLoginButton)
                    accountLoginButton.setClickable(false);
                if (activityIsAvailable()) {
                    progressDialog.show();
                }
                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void failedOnError(int code, String message) {
                if (activityIsAvailable()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (accountLoginButton != null)
                    accountLoginButton.setClickable(true);
                LogUtil.i(getTag(), "登录失败");
                // Failures reach the SDK only when the user has not backed out and a listener was
                // registered.
                if (!cancelled && null != loginListener) {
                    loginListener.onLoginFailure(message);
                }
            }
        });
    }

    /**
     * Dismisses the hint dialog only while it is showing and the activity is usable, then forwards
     * the username extra as it is, possibly null, to LoginActivity and hides this screen.
     */
    private void goToLogin() {
        if (hintDialog.isShowing() && activityIsAvailable()) {
            hintDialog.dismiss();
        }
        String username = getIntent().getStringExtra("username");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("username", username);
        startActivity(intent);
        setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reverses the setVisible(false) applied when another login screen was opened from here.
        setVisible(true);
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, so any guest login callback arriving later skips
        // onLoginFailure.
        cancelled = true;
        if (null != loginListener) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreed = isChecked;
    }
}
