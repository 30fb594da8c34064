/*
 * Offers a quick login for a remembered account. The name and token come in as intent extras, and
 * a drop-down of users saved through UserDao lets the user change which account the login button
 * uses. Pressing login sends the token to AccountApi.tokenLogin. An empty token or a non-success
 * code falls back to LoginActivity with the name and any known password. On success the user
 * becomes the SDK's current user and is saved; unless back was pressed, all screens are finished
 * and the listener gets onLoginSuccess. Deleting the selected user moves the selection to the
 * first remaining one, and an emptied list moves on to LoginActivity.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.AccountListView;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

import java.util.List;

/**
 * Takes the three AccountListView callbacks so the popup list can report a pick, a deletion and an
 * emptied list back to this screen.
 */
public class LoginUseTokenActivity extends BaseActivity implements AccountListView.OnDataEmptyListener, AccountListView.OnDeleteListener, AccountListView.OnItemClickListener {
    static String TAG = LoginUseTokenActivity.class.getSimpleName();
    /**
     * 用户名
     */
    String username;
    /**
     * 秘钥
     */
    String token;
    /**
     * 密码
     */
    String password;
    /**
     * 用户名显示
     */
    TextView usernameView;
    /**
     * 忘记密码
     */
    TextView forgetPwdView;
    /**
     * 登录按钮
     */
    Button loginButton;
    /**
     * 更换账号
     */
    TextView changeAccountView;
    /**
     * 箭头图标
     */
    ImageView arrowImage;
    /**
     * 账号列表
     */
    PopupWindow accountPopup;
    /**
     * 账号列表数据
     */
    List<UserInfo> accountList;
    /**
     * 布局
     */
    LinearLayout loginLayout;

    /**
     * 加载进度框
     */
    private LoadingDialog progressDialog;
    /**
     * 标题
     */
    private TitleView titleView;

    /**
     * Set by onBackPressed; once true, token login failures are not forwarded, and a success no
     * longer finishes screens or calls onLoginSuccess.
     */
    private boolean cancelled = false;
    ZenvoNoSDKListener loginListener = ZenvoNoPaySdk.getInstance().getSdkListener();

    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "onCreate");
        View content = inflateViewByXML("activity_login_use_token");
        setContentView(content);
        // initDialog runs before loginButton is looked up; its cancel listener reads the field
        // only when the dialog is cancelled, and by then onCreate has set it.
        initDialog();
        loginLayout = (LinearLayout) findViewByName(content, "ll_login");
        usernameView = (TextView) findViewByName(content, "tv_username");
        forgetPwdView = (TextView) findViewByName(content, "tv_miss_pass");
        username = getIntent().getStringExtra("username");
        token = getIntent().getStringExtra("token");
        titleView = (TitleView) findViewByName(content, "title_view");
        titleView.setIvBackGone(true);
        usernameView.setText(username);
        loginButton = (Button) findViewByName(content, "af_btn_login");
        arrowImage = (ImageView) findViewByName(content, "iv_select_user");
        changeAccountView = (TextView) findViewByName(content, "tv_change_account");

        // Loaded once here; the popup built later receives this same list object.
        accountList = UserDao.getInstance(this).getAllUsers();
        loginButton.setOnClickListener(this);
        changeAccountView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
    }

    private void initDialog() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        // Cancelling the loading dialog with back makes the login button clickable again after
        // beginOnNetWork disabled it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginButton.setClickable(true);
            }
        });
    }

    /**
     * 显示账号列表
     */
    private void showAccountPopup() {
        // The popup is built only on first use, as wide as the login row and 110 dp tall, and is
        // reused on later opens.
        if (accountPopup == null) {
            AccountListView accountListView = (AccountListView) inflateViewByXML("ppw_account");
            accountListView.setAccountData(accountList, usernameView.getCompoundPaddingLeft());
            accountListView.setOnItemClickListener(this);
            accountListView.setListener(this);
            accountListView.setOnDeleteListener(this);
            accountPopup = new PopupWindow(accountListView, loginLayout.getWidth(), DensityUtil.dpToPx(this, 110.0F), true);
            accountPopup.setOutsideTouchable(true);
            accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Each time it opens, UserDao's stored token, when not empty, is passed to
        // refreshUserData.
        if (!TextUtils.isEmpty(UserDao.getInstance(this).getToken()))
            ((AccountListView) accountPopup.getContentView()).refreshUserData(UserDao.getInstance(this).getToken());

        // Shown 1 dp below the login row; the arrow turns up here and back down in the dismiss
        // listener.
        accountPopup.showAsDropDown(loginLayout, 0, DensityUtil.dpToPx(this, 1.0F));
        //修改向下箭头图标
        arrowImage.setImageResource(ResourceUtil.getDrawableId(getActivity(), "ic_arrows_up"));
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setImageResource(ResourceUtil.getDrawableId(getActivity(), "ic_arrows_down"));
            }
        });
    }

    /**
     * Sends the password field, which stays null for the account from the intent and is set only
     * when a saved user is picked or takes over in onDelete.
     */
    private void goToLoginWithUsername(String username) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        startActivity(intent);
        setVisible(false);
    }

    @Override
    public void onMyClick(View v) {
        if (v == loginLayout) {
            showAccountPopup();
        } else if (v == loginButton) {
            // Uses the fields, so after a pick in the popup this logs in the picked account, not
            // the one from the intent.
            loginWithToken(username, token);
        } else if (v == changeAccountView) {
            // Opens LoginActivity with no extras, unlike the fallback paths, which prefill the
            // username.
            startActivity(new Intent(this, LoginActivity.class));
            setVisible(false);
        } else if (v == forgetPwdView) {
            Intent intent = new Intent(this, ForgetPWDActivity.class);
            intent.putExtra("UserName", username);
            startActivity(intent);
            setVisible(false);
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
        super.onBackPressed();
        cancelled = true;
        if (null != loginListener) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void onItemClick(UserInfo user) {
        LogUtil.i(TAG, "触发了点击事件2");
        // The nickname is shown when present, otherwise the username; for example an empty
        // nickname and username "abc" shows "abc". onDelete uses the same rule to match the
        // deleted user.
        username = TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
        token = user.token;
        password = user.getPassword();
        usernameView.setText(username);
        // This callback comes from the popup's own list, so accountPopup has already been built.
        accountPopup.dismiss();
    }

    private void loginWithToken(final String username, String token) {
        // An empty or null token skips the network and goes straight to the password login with
        // the name prefilled.
        if (TextUtils.isEmpty(token)) {
            showShortToast(ZenvoNoPaySdk.getStringByName("session_time_out"));
            goToLoginWithUsername(username);
        } else
            AccountApi.getInstance().tokenLogin(this, token, new ResponseCallback(this) {
                @Override
                public void beginOnNetWork() {
                    loginButton.setClickable(false);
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
                    loginButton.setClickable(true);
                    LogUtil.i(getTag(), "登录失败");
                    if (!cancelled && null != loginListener) {
                        loginListener.onLoginFailure(message);
                    }
                }

                @Override
                public void onResult(int code, String data) {
                    if (activityIsAvailable()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    loginButton.setClickable(true);
                    LogUtil.i(getTag(), "登录成功");
                    // Only code 1 counts as success; other codes toast the server text and fall
                    // back to the password login.
                    if (code == 1) {
                        UserInfo user = UserInfo.parse(data);
                        if (user != null) {
                            // The user is made current, reported and saved before the cancel
                            // check, so a back press during the request still leaves the account
                            // stored.
                            ZenvoNoPaySdk.getInstance().setCurrentUser(user);
                            NoticeUtil.reportRemoveLogin(user);
                            UserDao.getInstance(getActivity()).saveUser(user);
                            // Without a listener, or after back, the account is saved but the
                            // screens stay open and no success is delivered.
                            if (!cancelled && null != loginListener) {
                                finishAll();
                                ZenvoNoPaySdk.getInstance().startSdkServices();
                                NoticeUtil.reportLoginOrRegister(user);
                                loginListener.onLoginSuccess(user.getAccount(), user.getUid());
                            }
                        } else {
                            // A body that parses to null is reported as a failure with a
                            // parse-error message, which the listener also receives unless
                            // cancelled.
                            failedOnError(code, "json" + ZenvoNoPaySdk.getStringByName("af_parse_exception"));
                        }
                    } else {
                        showShortToast(data);
                        // username is the parameter captured when the request began, so a later
                        // pick in the list does not change where this falls back to.
                        goToLoginWithUsername(username);
                    }
                }
            });
    }

    @Override
    public void onDataEmpty() {
        //账号列表为空
        arrowImage.setVisibility(View.GONE);
        // Guarded because the popup may never have been built.
        if (null != accountPopup)
        accountPopup.dismiss();
        // Unlike the other exits, which only hide this screen, this one finishes it and passes
        // isGoOneKey to LoginActivity.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isGoOneKey", true);
        startActivity(intent);
        finish();

    }

    @Override
    public void onDelete(List<UserInfo> userList, UserInfo delUser) {
        // When the deleted user's display name matches the shown one and users remain, the first
        // remaining user becomes the selection; an empty list leaves the fields unchanged here.
        String delName = TextUtils.isEmpty(delUser.getNickname()) ? delUser.getUsername() : delUser.getNickname();
        if (delName.equals(username) && !userList.isEmpty()) {
            UserInfo userInfo = userList.get(0);
            username = TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getUsername() : userInfo.getNickname();
            token = userInfo.token;
            password = userInfo.getPassword();
            usernameView.setText(username);
        }
    }
}
