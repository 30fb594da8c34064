/*
 * Lets a user change their password in two steps that share one layout. Step 0 takes an account
 * and its current password and logs in with them. Step 1 appears only after a successful login; it
 * takes the new password twice and sends it together with the current one. The field that holds
 * the current password in step 0 keeps its text and is read again by Confirm, so the old password
 * is never typed twice. onMyClick dispatches on the clicked view, and each request shows the
 * shared loading dialog and locks its own button until a callback arrives.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.view.TitleView;
import com.zenvono.pay.view.LoadingDialog;

public class ForgetPWDActivity extends BaseActivity implements TitleView.OnBackListener {

	/**
	 * Account name typed in step 0. It is pre-filled from the launching intent when that intent
	 * carries one.
	 */
	EditText accountInput;
	
	/**
	 * Bound to the view named et_code. Next reads it as the login password and Confirm reads it
	 * again as the old password, so its text must survive the switch to step 1.
	 */
	EditText oldPwdInput;

	EditText newPwdInput;

	EditText confirmPwdInput;

	/**
	 * Confirm starts the reset in step 1 and Next starts the login in step 0; each is made
	 * unclickable while its own request runs.
	 */
	Button confirmButton;
	Button nextButton;

	/**
	 * 重置密码布局
	 */
	LinearLayout resetPwdLayout;

	/**
	 * 获取验证码布局
	 */
	LinearLayout getCodeLayout;

	/**
	 * Made visible once during setup; its text shows the account that Next last submitted.
	 */
	LinearLayout accountNameLayout;
	TextView accountNameText;
	
	/**
	 * 找回密码的提示信息显示
	 */
	TextView findPassHintText;
	/**
	 * A single dialog shared by the login and reset requests. It is created in initViews, so the
	 * callbacks rely on setup having run.
	 */
	private LoadingDialog loadingDialog;
	private String userName;
	/**
	 * Set from the account field when Next is pressed, so it is empty until step 0 has been
	 * attempted; the reset step reuses it rather than rereading the field.
	 */
	private String account = "";

	/**
	 * The clicked view is compared by identity with the three views registered in initViews; any
	 * other view is ignored.
	 */
	@Override
	protected void onMyClick(View v) {
		if (v == confirmButton) {
			// Both new-password fields are trimmed before they are compared, so "abc123 " and
			// "abc123" count as equal.
			String oldPwd = oldPwdInput.getText().toString().trim();
			String newPwd = newPwdInput.getText().toString().trim();
			String newPwdAgain = confirmPwdInput.getText().toString().trim();
			// The order is emptiness, then equality, then the length rules in checkResetInput;
			// each failure shows one toast and sends no request.
			if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(newPwdAgain)) {
				if (newPwd.equals(newPwdAgain)) {
					if (checkResetInput(account, oldPwd, newPwd)) {
						resetPassword(account, oldPwd, newPwd);
					}
				} else {
					showShortToast(ZenvoNoPaySdk.getStringByName("af_new_passwd_diff_tip"));
				}
			} else {
				showShortToast(ZenvoNoPaySdk.getStringByName("af_new_passwd_empty_tip"));
			}


		} else if(nextButton == v){
			// This value is not trimmed, unlike the password, so leading or trailing spaces count
			// toward the 6 to 15 character limit and are sent with the login.
			account = accountInput.getText().toString();
			String password = oldPwdInput.getText().toString().trim();
			if (checkCredentials(account, password)) {
				// The label is set before the request starts, so it already shows this account
				// even if the login fails.
				accountNameText.setText(account);
				loginAccount(account, password);
			}
		} else if (findPassHintText == v) {
			// Copies the service contact from SdkConfig to the clipboard, then confirms with a
			// toast.
			AppUtil.copyToClipboard(SdkConfig.getQqService(), getActivity());
			showShortToast(ZenvoNoPaySdk.getStringByName("af_service_qq_copy_tip"));
		}
	}


	/**
	 * On success the parsed user becomes the SDK's current user and is saved through UserDao, and
	 * only then does the screen move to step 1.
	 */
	private void loginAccount(String username, String password) {
		AccountApi.getInstance().login(this, username, password, new ResponseCallback(this) {
			@Override
			public void beginOnNetWork() {
				if (nextButton != null) {
					// Disabled while the request runs so a second tap cannot start a parallel
					// login; every non-success path turns it back on.
					nextButton.setClickable(false);
				}
				if (activityIsAvailable()) {
					loadingDialog.show();
				}
				LogUtil.i(getTag(), "开始登录");
			}

			@Override
			public void onResult(int code, String obj) {
				// The dialog is dismissed only while activityIsAvailable holds, which guards
				// against a response that arrives after the screen has gone.
				if (activityIsAvailable()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				LogUtil.e(getTag(), "登录成功");
				if (code == 1) {//返回成功
					UserInfo user = UserInfo.parse(obj);
					if (user != null) {
						ZenvoNoPaySdk.getInstance().setCurrentUser(user);
						UserDao.getInstance(getActivity()).saveUser(user);
						showStep(1);
					} else {
						// A success code whose body does not parse is routed through
						// failedOnError, which closes the dialog and turns Next back on.
						failedOnError(code, obj);
						if (nextButton != null) {
							nextButton.setClickable(true);
						}
					}

				} else {
					// On a non-success code the response body itself is shown as the message.
					showShortToast(obj);
					if (nextButton != null) {
						nextButton.setClickable(true);
					}
				}
			}

			@Override
			public void failedOnError(int code, String msg) {
				if (activityIsAvailable()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				if (nextButton != null) {
					nextButton.setClickable(true);
				}
			}
		});

	}


	/**
	 * Rules are checked in order: either value empty, account length outside 6 to 15, password
	 * length outside 6 to 20. Only the first rule that fails shows its toast, so a 4-character
	 * account with a 25-character password reports only the account length.
	 */
	private boolean checkCredentials(String username, String password) {
		boolean flag = false;
		if (TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password)
				) {
			showShortToast(getString("need_username_and_password"));
		} else if (username.length() < 6 || username.length() > 15) {
			showShortToast(getString("username_len"));
		} else if (password.length() < 6 || password.length() > 20) {
			showShortToast(getString("anfan_pwd_len"));
		} else {
			flag = true;
		}
		return flag;
	}


	/**
	 * 检查重置密码的输入信息
	 *
	 * @param username
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	private boolean checkResetInput(String username, String oldPwd, String newPwd) {
		// Same rules as checkCredentials, but applied to the account and the new password. The old
		// password is not checked here because it already passed checkCredentials in step 0.
		boolean flag = false;
		if (TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(newPwd)
				) {
			showShortToast(getString("need_username_and_password"));
		} else if (username.length() < 6 || username.length() > 15) {
			showShortToast(getString("username_len"));
		} else if (newPwd.length() < 6 || newPwd.length() > 20) {
			showShortToast(getString("anfan_pwd_len"));
		} else {
			flag = true;
		}


		return flag;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getAnfanTitle() {
		return "null";
	}

	@Override
	public View onCreateView() {
		return null;
	}

	/**
	 * Hides the base title bar, since the inflated layout carries its own title_view, and sets the
	 * content directly instead of using onCreateView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnfanTitleVisibility(false);
		View view = inflateViewByXML("activity_forget_pwd");
		setContentView(view);

		/**
		 * 获取手机号
		 */
		// The "UserName" extra only pre-fills the account field; LoginActivity opens this screen
		// without it.
		userName = getIntent().getStringExtra("UserName");
		initViews(view);
	}

	/**
	 * Binds views by resource name, wires the three click targets to this activity and starts at
	 * step 0. It must run after userName is read; a missing extra leaves the account field empty.
	 */
	private void initViews(View view) {

		resetPwdLayout = (LinearLayout) findViewByName(view, "ll_resetting_pwd");
		getCodeLayout = (LinearLayout) findViewByName(view, "ll_get_code");
		confirmButton = (Button) findViewByName(view, "anfan_btn_confirm");
		nextButton = (Button) findViewByName(view, "anfan_btn_next");

		accountInput = (EditText) findViewByName(view, "et_phone");
		accountInput.setText(userName);
		oldPwdInput = (EditText) findViewByName(view, "et_code");
		newPwdInput = (EditText) findViewByName(view, "et_pwd");
		confirmPwdInput = (EditText) findViewByName(view, "et_again_pwd");
		final TitleView titleView = (TitleView) findViewByName(view, "title_view");
		titleView.setTitleText(getStringId("anfan_find_pwd"));
		titleView.setOnBackListener(this);
		accountNameLayout = (LinearLayout) findViewByName(view, "ll_account_name");
		accountNameText = (TextView) findViewByName(view, "tv_account_name");

		accountNameLayout.setVisibility(View.VISIBLE);
		findPassHintText = (TextView) findViewByName(view, "af_tv_find_pass_hint");

		// Touching outside may dismiss the dialog while a request runs. Button locking is handled
		// separately by the callbacks.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);

		confirmButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		findPassHintText.setOnClickListener(this);

		showStep(0);

	}
	
	/*
	 * 重置密码
	 */
	private void resetPassword(String username, String oldPwd,
			String newPwd) {
		// The account argument is not passed to the API; only the old and the new password are
		// sent.
		AccountApi.getInstance().resetPasswordByOld(this, oldPwd, newPwd, new ResponseCallback(this) {

			@Override
			public void beginOnNetWork() {
				if (activityIsAvailable()) {
					loadingDialog.show();
				}
				// Unlike the login flow there is no null check here; both result callbacks unlock
				// the button before anything else.
				confirmButton.setClickable(false);
			}

			@Override
			public void onResult(int code, String obj) {
				confirmButton.setClickable(true);
				if (activityIsAvailable()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				if (code == 1) {
					showShortToast(ZenvoNoPaySdk.getStringByName("af_passwd_reset_succ"));
					setResult(2); //登录页据此清空密码框
					finish();
				} else {
					showToast(obj);
					// A rejected reset falls back to step 0, where the account and password fields
					// still hold their earlier text.
					showStep(0);
				}
			}

			@Override
			public void failedOnError(int code, String msg) {
				confirmButton.setClickable(true);
				if (activityIsAvailable()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		});
	}

	
	/**
	 * 
	 * @param step
	 *            0获取验证码,1:设置新密码
	 */
	private void showStep(int step) {
		switch (step) {
		case 0:
			getCodeLayout.setVisibility(View.VISIBLE);
			resetPwdLayout.setVisibility(View.GONE);
			break;

		case 1:
			getCodeLayout.setVisibility(View.GONE);
			resetPwdLayout.setVisibility(View.VISIBLE);
			newPwdInput.setText("");
			confirmPwdInput.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * The title bar's back control behaves the same as the system back key.
	 */
	@Override
	public void onBackListener(View view) {
		onBackPressed();
	}
}
