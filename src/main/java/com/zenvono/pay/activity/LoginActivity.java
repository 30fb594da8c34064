/*
 * Account login screen. initViews inflates the layout, wires the click listeners and prefills the
 * name and password from intent extras or, when both are empty, from the first saved account. The
 * login button validates trimmed input and then calls loginWithAccount. loginWithAccount disables
 * the button and shows a loading dialog while the request runs. On code 1 with a parsable user it
 * stores and saves that user, then (unless back was pressed) closes all activities, starts SDK
 * services and reports success to the game listener.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends BaseFacebookLoginActivity implements TitleView.OnBackListener {
    static String TAG = LoginActivity.class.getSimpleName();
    /************* 视图 *****************/
    Button loginButton;
    TextView resetPwdText;
    ClearEditText nameInput;
    EditText pwdInput;
    TextView registerText;
    LinearLayout facebookLayout;
    /**
     * Set by onBackPressed after onLoginCancel fires, so a login request still in flight reports
     * neither success nor failure afterwards.
     */
    private boolean cancelledByBack = false;
    /******************* LOADING DIALOG ***********************/
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView() {
        return null;
    }

    /***************** 数据 *****************/
    ZenvoNoSDKListener sdkListener = ZenvoNoPaySdk.getInstance().getSdkListener();
    String username;
    String password;
    List<UserInfo> savedAccounts;

    LinearLayout loginLayout;
    LinearLayout normalLoginLayout;

    /**
     * These values must match the case labels in onActivityResult; 20 is used for the
     * forget-password screen and 10 for registration.
     */
    private final int requestCodeForget = 20;
    private final int requestCodeRegister = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "onCreate");
        initViews();
    }

    void initViews() {
        View root = inflateViewByXML("activity_login");
        setContentView(root);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog can be cancelled by back but not by touching outside it; cancelling
        // re-enables the login button through the listener below.
        loadingDialog.setCancelable(true);
        loginLayout =  findViewByName(root,"ll_login");
        nameInput = findViewByName(root, "et_name");
        pwdInput = findViewByName(root, "et_pwd");
        resetPwdText = findViewByName(root, "tv_reset_Pwd");
        loginButton = findViewByName(root, "btn_login");
        facebookLayout = findViewByName(root, "ll_facebook");
        // INVISIBLE rather than GONE, so the layout keeps the space of the hidden row.
        facebookLayout.setVisibility(SdkConfig.hasFacebookId() ? View.VISIBLE : View.INVISIBLE);
        registerText = findViewByName(root, "tv_register");
        savedAccounts = UserDao.getInstance(this).getAllUsers();

        TitleView titleView = (TitleView)findViewByName(root,"title_view");
        titleView.setOnBackListener(this);

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginButton.setClickable(true);
            }
        });

        loginButton.setOnClickListener(this);
        resetPwdText.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        registerText.setOnClickListener(this);

        String mUsername = getIntent().getStringExtra("username");
        LogUtil.e(getTag(), "username:" + mUsername);
        if (!TextUtils.isEmpty(mUsername)) {
            nameInput.setText(mUsername);
        }

        String mPwd = getIntent().getStringExtra("password");
        LogUtil.e(getTag(), "password set:" + !TextUtils.isEmpty(mPwd));

        if (!TextUtils.isEmpty(mPwd)) {
            pwdInput.setText(mPwd);
        }

        // 如果有保存的账号信息，设置显示
        if (TextUtils.isEmpty(mUsername) && TextUtils.isEmpty(mPwd) && !savedAccounts.isEmpty()) {
            String userName;
            if (!TextUtils.isEmpty(savedAccounts.get(0).getUsername())) {
                userName = savedAccounts.get(0).getUsername();
            } else {
                userName = savedAccounts.get(0).getAccount();
            }
            String userPwd = savedAccounts.get(0).getPassword();
            if (!TextUtils.isEmpty(userName)) {   //如果登陆的用户名不为空
                nameInput.setText(userName);   //将之前从数据库获得的用用户名输出
            }
            if (!TextUtils.isEmpty(userPwd)) {   //如果保存了密码，填入密码框
                pwdInput.setText(userPwd);
            }
        }

        nameInput.setClearTextListener(new ClearEditText.ClearTextListener() {
            @Override
            public void onTextClear() {
                // Clearing the name also clears the password, so a saved password is not left
                // paired with a different name.
                pwdInput.setText("");
            }
        });

        normalLoginLayout = findViewByName(root, "ll_normal_login");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCodeRegister:
                // A successful registration result fills both inputs with the returned "username"
                // and "pwd" extras and logs in right away, without validateInput.
                if (resultCode == RegisterActivity.RESULT_CODE_REGISTER_PHOTO_SUCCESS) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        username = extras.getString("username");
                        password = extras.getString("pwd");
                        if (nameInput != null && pwdInput != null) {
                            nameInput.setText(username);
                            pwdInput.setText(password);
                        }

                        loginWithAccount(username, password);

                    }
                }
                break;
            case requestCodeForget:
                // Result code 2 from the forget-password screen clears the old password.
                if (resultCode == 2 && pwdInput != null) { //修改密码后跳转到登录
                    pwdInput.getText().clear();
                }
                break;
        }

    }

    @Override
    public void onMyClick(View v) {
        if (v == loginButton) {
            submitLogin();
        }
        else if (v == resetPwdText) {    //点击忘记密码
            // The window is hidden while the child screen is open; onResume makes it visible
            // again.
            setVisible(false); //不可见
            LogUtil.i(getTag(), "不可见");
            Intent intent = new Intent(LoginActivity.this, ForgetPWDActivity.class);
            startActivityForResult(intent,requestCodeForget);
        }

        // This separate if chain is independent of the one above; each view matches at most one
        // branch.
        if (v == facebookLayout) {     //使用脸书登录
            startFacebookLogin();
        }
        else if (v == registerText) {    //点击注册
            LogUtil.e(getTag(), "进入注册页面，将随机生成的账号密码并且截屏给用户,不可见");
            setVisible(false); //不可见
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
            // Registration closes this screen rather than waiting for a result.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(getTag(), "可见");
        setVisible(true);
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }



    @Override
    public void onBackPressed() {
        // super runs first, then the flag is set and onLoginCancel is sent to the game.
        super.onBackPressed();
        cancelledByBack = true;

        if (sdkListener != null) {
            sdkListener.onLoginCancel();
        }
    }

    private boolean validateInput(String name, String pwd) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            showShortToast(getString("need_username_and_password"));
            return false;
        }
        // Both length bounds are inclusive, so a 6- to 20-character password passes; for example
        // "abc12" (5) is rejected and "abc123" (6) is accepted.
        if (pwd.length()<6 || pwd.length()>20) {
            showShortToast(getString("anfan_pwd_len"));
            return false;
        }

        return true;
    }

    private void loginWithAccount(String account,String pwd) {
        AccountApi.getInstance().login(this, account, pwd, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String message) {
                // Both result paths dismiss the dialog only while activityIsAvailable() is true,
                // and always re-enable the button.
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }


                LogUtil.e(getTag(), "登录成功");
                // Only code 1 counts as success. Any other code just shows the message as a toast,
                // with no listener callback.
                if (code == 1) {
                    UserInfo user = UserInfo.parse(message);
                    if (user != null) {
                        ZenvoNoPaySdk.getInstance().setCurrentUser(user);
                        NoticeUtil.reportRemoveLogin(user);
                        UserDao.getInstance(getActivity()).saveUser(user);

                        // Order on success: close all activities, start SDK services, report, then
                        // hand the user id and token to the game.
                        if (!cancelledByBack && sdkListener != null) {
                            finishAll();   //清空所有activity
                            ZenvoNoPaySdk.getInstance().startSdkServices();
                            NoticeUtil.reportLoginOrRegister(user);
                            sdkListener.onLoginSuccess(user.getUserId(), user.getUserToken());
                        }
                    }
                    else{
                        // A response that does not parse into a user is routed to failedOnError,
                        // so the game gets onLoginFailure.
                        failedOnError(code, message);
                    }

                } else {
                    LoginActivity.this.showShortToast(message);
                }
            }

            @Override
            public void beginOnNetWork() {
                if (loginButton != null) {
                    loginButton.setClickable(false);
                }
                if (activityIsAvailable()){
                    loadingDialog.show();  //loading
                }
                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void failedOnError(int code, String message) {
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }


                LogUtil.i(getTag(), "登录失败");
                if (!cancelledByBack && sdkListener != null) {
                    sdkListener.onLoginFailure(message);
                }
            }
        });
    }

    private void submitLogin() {
        // Both values are trimmed and stored in the fields before validation.
        username = nameInput.getText().toString().trim();
        password = pwdInput.getText().toString().trim();
        if (!validateInput(username, password)) {
            return;
        }
        loginWithAccount(username,password);
    }

    @Override
    public void onBackListener(View v) {
        onBackPressed();
    }
}
