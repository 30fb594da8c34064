/*
 * Runs a username-and-password sign-up screen that fills in a suggested username from the server,
 * checks the input locally, sends it through AccountApi and, on success, stores the new user and
 * signs them in through the SDK listener. A tap flows from onMyClick through the agreement check
 * to attemptRegister, then requestRegister, whose handleResult shows a guide overlay before
 * handleRegisterResult finishes the sign-in. The agreed flag, kept in step with the checkbox by
 * onCheckedChanged, gates both registering and Facebook login. Back, whether from the title view
 * or the system, reports a cancel to the listener.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.dialog.AgreementDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.EditTextUtil;
import com.zenvono.pay.utils.GuideOverlay;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.Navigator;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseFacebookLoginActivity implements
		CompoundButton.OnCheckedChangeListener, TitleView.OnBackListener {
	public static int maxRetryCount = 5;
	public static final int RESULT_CODE_REGISTER_PHOTO_SUCCESS = 11;
	Button registerButton;
	EditText usernameInput;
	EditText passwordInput;
	/**
	 * Read once when the activity instance is built, so a listener set on the SDK later is not
	 * seen here.
	 */
	ZenvoNoSDKListener sdkListener = ZenvoNoPaySdk.getInstance().getSdkListener();

	View usernameLayout;
	View codeLayout;
	private LoadingDialog loadingDialog, submitDialog;

	private LinearLayout facebookLayout;
	private CheckBox agreeCheckBox;
	private TextView agreementText;
	/**
	 * agreed starts true, so the gate passes until the user unticks the checkbox; cancelled is set
	 * only by onBackPressed.
	 */
	private boolean agreed = true, cancelled = false;

	private GuideOverlay guideOverlay;

	@Override
	public void onMyClick(View v) {
		// Views are matched by identity against the ones passed to setClickListeners in initViews.
		if (registerButton == v) {
			onRegisterClick();
		} else if (agreementText == v) {
			if (activityIsAvailable()) {
				Navigator.openCompanyInfo(this);
			}
		} else if (facebookLayout == v) {
			loginWithFacebook();
		}
	}

	//facebook登录
	private void loginWithFacebook(){
		// Agreeing in the dialog only ticks the checkbox, which sets agreed through
		// onCheckedChanged; the user must tap Facebook again to start the login.
		if (!agreed){
			new AgreementDialog(this)
					.setAgreeListener(new AgreementDialog.AgreeListener() {
						@Override
						public void onAgree() {
							agreeCheckBox.setChecked(true);
						}
					})
					.show();
		}else{
			startFacebookLogin();
		}
	}

	private void onRegisterClick(){
		// Same agreement gate as Facebook login: registration does not start from the dialog
		// itself.
		if (!agreed){
			new AgreementDialog(this)
					.setAgreeListener(new AgreementDialog.AgreeListener() {
						@Override
						public void onAgree() {
							agreeCheckBox.setChecked(true);
						}
					})
					.show();
		}else{
			attemptRegister();
		}
	}

	@Override
	public String getAnfanTitle() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(getTag(),"可见");
		this.setVisible(true);
	}

	/**
	 * Returns null because initContent inflates the layout and sets it directly with
	 * setContentView.
	 */
	@Override
	public View onCreateView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancelable with back but not by touching outside, the same settings as loadingDialog.
		submitDialog = new LoadingDialog(this);
		submitDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
		submitDialog.setCanceledOnTouchOutside(false);
		submitDialog.setCancelable(true);

		initContent();
	}

	private void initContent() {
		setAnfanTitleVisibility(false);
		View contentView = inflateViewByXML("activity_register");
		setContentView(contentView);
		// The dialog and views must exist before requestRandomAccount, whose response writes into
		// usernameInput.
		initLoadingDialog();
		initViews(contentView);
		requestRandomAccount();
	}

	private void initLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		// Cancelling the spinner re-enables the register button that beginOnNetWork disabled; this
		// listener does not stop the request itself.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				registerButton.setClickable(true);
			}
		});
	}

	private void initViews(View contentView) {
		registerButton = (Button) findViewByName(contentView, "btn_register");
		agreeCheckBox = (CheckBox) findViewByName(contentView, "af_cb_user_agree");
		agreementText = (TextView) findViewByName(contentView, "af_tv_user_agreement");
		// Looked up without contentView, which works only because setContentView already ran in
		// initContent.
		facebookLayout = (LinearLayout) findViewByName("ll_facebook");

		usernameLayout = findViewByName(contentView, "include_get_username");
		usernameInput = (EditText) findViewByName(contentView, "et_name");

		passwordInput = (EditText) findViewByName(contentView, "et_pwd");
		// Focus goes to the password because the username is normally pre-filled by
		// requestRandomAccount.
		EditTextUtil.focusEditText(passwordInput);
		codeLayout = findViewByName(contentView, "include_get_code");
		TitleView titleView= (TitleView) findViewByName(contentView,"title_view");
		titleView.setTitleText(getString("af_username_register"));
		titleView.setOnBackListener(this);
		agreeCheckBox.setOnCheckedChangeListener(this);
		setClickListeners(agreementText, registerButton ,facebookLayout);

		// INVISIBLE rather than GONE keeps the Facebook row's space in the layout.
		facebookLayout.setVisibility(SdkConfig.hasFacebookId()?View.VISIBLE:View.INVISIBLE);
	}

	private void showGuideOverlay() {
		guideOverlay = new GuideOverlay(this);
		// The anchor is looked up through the window by resource id; the run callback is left
		// empty.
		View target = getWindow().findViewById(ResourceUtil.getId(RegisterActivity.this, "ll_main"));
		guideOverlay.show(target, new Runnable() {
			@Override
			public void run() {
			}
		}, true, true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		agreed = isChecked;
	}

	/**
	 * Rules are checked in order and only the first failure is toasted, on trimmed text: "123456"
	 * fails as all digits before any length check, "abc12" fails the 6–15 username length, and a
	 * 21-character password fails the 6–20 range.
	 */
	private void attemptRegister() {
		final String username = usernameInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			showShortToast(getString("need_username_and_password"));
		} else if (AppUtil.isDigits(username)) {
			showShortToast(getString("username_not_all_num"));
		} else if (username.length() < 6 || username.length() > 15) {
			showShortToast(getString("username_len"));
		} else if (password.length() < 6 || password.length() > 20) {
			showShortToast(getString("anfan_pwd_len"));
		} else {
			requestRegister(username, password);
		}
	}
	/**
	 * A null result from UserInfo.fromJson is treated as a parse failure. On success the user
	 * becomes current, is reported and saved, and only when a listener exists are all screens
	 * finished, SDK services started and onLoginSuccess called.
	 */
	private void handleRegisterResult(String data){
		UserInfo user = UserInfo.fromJson(data);
		if (user != null) {
			ZenvoNoPaySdk.getInstance().setCurrentUser(user);
			NoticeUtil.reportRemoveLogin(user);
			NoticeUtil.reportAccountRegister(user);
			UserDao.getInstance(getActivity()).saveUser(user);
			if (sdkListener != null){
				finishAll();
				ZenvoNoPaySdk.getInstance().startSdkServices();
				NoticeUtil.reportLoginOrRegister(user);
				sdkListener.onLoginSuccess(user.getUid(), user.getToken());
			}
		}else{
			// handleResult already dismissed the dialog; this repeats the dismissal and button
			// reset for the parse-failure path.
			if (activityIsAvailable() && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			registerButton.setClickable(true);

			LogUtil.i(getTag(), "登录失败");
			if (sdkListener != null) {
				sdkListener.onLoginFailure("user:json" + ZenvoNoPaySdk.getStringByName
						("af_parse_exception"));
			}
		}
	}
	/**
	 * Callback order: beginOnNetWork shows the spinner and disables the button, then either
	 * succeedOnResult or failedOnError restores them.
	 */
	private void requestRegister(String username, String password) {
		AccountApi.getInstance().register(RegisterActivity.this, username, password,
				new RequestCallback() {
					@Override
					public void succeedOnResult(Object result) {
						handleResult((String) result);
					}

					@Override
					public void beginOnNetWork() {
						if (activityIsAvailable()) {
							loadingDialog.show();
						}
						registerButton.setClickable(false);
						LogUtil.i(getTag(), "开始进行快速注册");
					}

					@Override
					public void failedOnError(int errorCode, String message) {
						if (activityIsAvailable() && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						registerButton.setClickable(true);
						LogUtil.i(getTag(), "登录失败");
						if (sdkListener != null) {
							sdkListener.onLoginFailure(message);
						}
					}

					// The dialog and button are restored before parsing, so every branch below
					// starts from a usable screen.
					public void handleResult( final String data) {
						if (activityIsAvailable() && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						registerButton.setClickable(true);
						try {
							JSONObject resultObject = new JSONObject(data);
							int code = resultObject.getInt("code");
							String msg = resultObject.getString("msg");
							// data is kept as a raw string for UserInfo.fromJson to parse. A
							// missing code, msg or data key throws JSONException, which goes to
							// failedOnError even when the code is not 1.
							final String userData = resultObject.getString("data");
							if (code == 1) {
								try {
									// Sign-in completes only once the overlay reports it has
									// shown; if building or showing it throws, sign-in completes
									// at once instead.
									showGuideOverlay();
									guideOverlay.setShowCallback(new GuideOverlay.ShowCallback() {
										@Override
										public void onShown() {
											handleRegisterResult(userData);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									handleRegisterResult(userData);
								}
							} else {
								showShortToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.e(getTag(), e.getMessage().toString());
							// Reuses the network-error path with code 0, so the listener gets
							// onLoginFailure with the JSON error text.
							failedOnError(0, ZenvoNoPaySdk.getStringByName("af_json_error"));
						}
					}
				});
	}

	/**
	 * Asks the server for a suggested username and writes it into usernameInput when code is 1.
	 */
	private void requestRandomAccount(){
		AccountApi.getInstance().fetchUsername(this, new RequestCallback() {
			@Override
			public void succeedOnResult(Object result) {
				//请求成功
				handleResult((String) result);
			}
			@Override
			public void beginOnNetWork() {

			}

			@Override
			public void failedOnError(int errorCode, String message) {
				showShortToast(getString("random_account_fail"));
			}

			public void handleResult(String data) {
				try {
					JSONObject resultObject = new JSONObject(data);
					int code = resultObject.getInt("code");
					String msg = resultObject.getString("msg");
					// data is read as an object before code is checked, so a response whose data
					// is not an object ends in the random_account_fail toast instead of msg.
					JSONObject innerResult = resultObject.getJSONObject("data");
					if (code == 1) {
						//获取用户名成功
						String username = innerResult.getString("username");
						usernameInput.setText(username);
					} else {
						showShortToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failedOnError(0, "");
				}
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first, then the flag is set and the cancel is reported.
		cancelled = true;
		if (sdkListener != null){
			sdkListener.onLoginCancel();
		}
	}

	@Override
	public void onBackListener(View view) {
		// The title bar's back button takes the same path as the system back key.
		onBackPressed();
	}
}
