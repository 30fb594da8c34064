/*
 * Lets the signed-in user change their password, either by typing the old one or by resetting it
 * with an SMS code sent to their bound phone. The two forms are pages of a view pager built in
 * onCreateView: page 0 is the phone reset and page 1 the old-password form, which the screen opens
 * on. The phone reset has two steps driven by switchStep: step 0 requests a code and starts a
 * countdown, "next" checks the code's format and shows step 1, and confirm sends the code and new
 * password to resetPasswordByPhone, returning to step 0 if the server refuses. Both success paths
 * toast, finish and call changeUser so the user signs in again. The user and phone number are read
 * from the SDK's current user.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.adapter.ViewPagerAdapter;
import com.zenvono.pay.dialog.ResetPasswordHintDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.CodeTimer;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.Navigator;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;
import com.game.alarm.widget.MyViewPager;
import com.game.alarm.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RevisePasswordActivity extends BaseActivity {
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;

	private TextView bindPhoneText;
	private Button updateButton;

	//通过绑定手机修改密码
	EditText codeInput;
	EditText phoneNewPasswordInput;
	EditText phoneConfirmPasswordInput;
	ClearEditText phoneInput;
	Button confirmButton;
	Button getCodeButton;
	Button nextButton;
	TextView notReceiveCodeText;
	LinearLayout resettingLayout;
	LinearLayout getCodeLayout;
	PagerSlidingTabStrip tabStrip;
	View lineView;
	private LoadingDialog loadingDialog;

	private CodeTimer   countDownTimer;
	private TextView    accountNameText;
	// 添加选项卡 和 切换页面所需要的内容

	private MyViewPager      viewPager;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Holds the unmasked mobile number; the phone field shows only the masked form, so every
	 * request and check uses this value, not the field's text.
	 */
	private String phone = "";

	private List<View> pageViews = null;
	/**
	 * Read once when the activity is built; initPhoneView takes the phone number from it.
	 */
	UserInfo currentUser = ZenvoNoPaySdk.getInstance().getCurrentUser();
	/**
	 * Created on the thread that builds the activity, so posted runnables run on that thread's
	 * looper.
	 */
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
		// The hint dialog appears 500 ms after creation and is skipped if the activity is no
		// longer available by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("RePasswordActivity", "修改密码弹窗提示");
				if (activityIsAvailable()) {
					new ResetPasswordHintDialog(RevisePasswordActivity.this).show();
				}
			}
		}, 500);
	}


	@Override
	protected void onMyClick(View v) {
		// Checks run in order and only the first failure is toasted: empty fields, then mismatch,
		// then validateResetInput. For example "abc12" typed twice passes the match but fails the
		// 6–20 length there.
		if (v == confirmButton) {
			String code = codeInput.getText().toString().trim();
			String newPassword = phoneNewPasswordInput.getText().toString().trim();
			String confirmPassword = phoneConfirmPasswordInput.getText().toString().trim();
			if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
				showShortToast(ZenvoNoPaySdk.getStringByName("af_new_passwd_empty_tip"));
			} else if (!newPassword.equals(confirmPassword)) {
				showShortToast(ZenvoNoPaySdk.getStringByName("af_new_passwd_diff_tip"));
			} else {
				if (validateResetInput(phone, code, newPassword)) {
					resetPasswordWithCode(phone, code, newPassword);
				}
			}
		} else if (v == getCodeButton) {
			// Uses the stored phone, since the visible field is masked and read-only.
			if (!AppUtil.isNotEmpty(phone)) {
				showShortToast(getString("need_input_phone"));
			} else {
				requestVerifyCode(phone);
			}
		} else if (nextButton == v) {
			String code = codeInput.getText().toString().trim();
			// Only the format is checked here; the code's correctness is decided by the server at
			// reset time.
			if(validatePhoneAndCode(phone,code)){
				checkVerifyCode(phone,code);
			}
		} else if (updateButton == v) {
			// The order decides which toast appears: new "abc" fails the length rule before the
			// same-as-old check, and new "secret1" with old "secret1" fails as unchanged before
			// the confirmation is compared.
			String originPwd = oldPasswordInput.getText().toString().trim();
			String newPwd = newPasswordInput.getText().toString().trim();
			String confirmPwd = confirmPasswordInput.getText().toString().trim();
			if (TextUtils.isEmpty(originPwd)) {
				showShortToast(ZenvoNoPaySdk.getStringByName("af_old_passwd_empty_tip"));
			} else if (TextUtils.isEmpty(confirmPwd) || TextUtils.isEmpty(newPwd)) {
				showShortToast(ZenvoNoPaySdk.getStringByName("af_new_passwd_empty_tip"));
			} else if (newPwd.length() < 6 || newPwd.length() > 20) {
				showShortToast(getString("anfan_pwd_len"));
			} else if (newPwd.equals(originPwd)){
				showShortToast(ZenvoNoPaySdk.getStringByName("af_new_old_passwd_diff_tip"));
			} else if (!newPwd.equals(confirmPwd)) {
				showShortToast(ZenvoNoPaySdk.getStringByName("af_new_passwd_diff_tip"));
			} else {
				changePassword(originPwd, newPwd);
			}
		} else if (bindPhoneText == v) {
			Intent intent = new Intent();
			intent.setClass(RevisePasswordActivity.this, BoundPhoneActivity.class);
			intent.putExtra("title", ZenvoNoPaySdk.getStringByName("bind_phone"));
			startActivityForResult(intent, 1);
			// finish() runs straight after starting the bind-phone screen, so that screen replaces
			// this one.
			finish();
		} else if (v == notReceiveCodeText) {
			Navigator.openCustomerService(this);
		}
	}

	/**
	 * Returns true only when every rule passes; otherwise it toasts the first failing rule, with
	 * the code required to be six digits.
	 */
	private boolean validateResetInput(String phone, String code, String password) {
		if (!AppUtil.isNotEmpty(phone)) {
			showShortToast(getString("need_input_phone"));
		} else if (!AppUtil.isSixDigitCode(code)) {
			showShortToast(getString("need_input_correct_code"));
		} else if (password.length() < 6 || password.length() > 20) {
			showShortToast(getString("anfan_pwd_len"));
		} else {
			return true;
		}
		return false;
	}

	private boolean validatePhoneAndCode(String phone, String code) {
		if (!AppUtil.isNotEmpty(phone)) {
			showShortToast(getString("need_input_phone"));
		} else if (!AppUtil.isSixDigitCode(code)) {
			showShortToast(getString("need_input_correct_code"));
		} else {
			return true;
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// countDownTimer is created only in initPhoneView, hence the null check.
		if (countDownTimer != null) {
			countDownTimer.onFinish();
		}
	}

	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySdk.getStringByName("af_miss_pass");
	}

	@Override
	public View onCreateView() {
		// Order matters: tabStrip, viewPager and lineView must be assigned before initPhoneView,
		// whose switchStep(0) uses them, and the phone page must be added before the old-password
		// page so it becomes page 0.
		View view = inflateViewByXML("activity_tab");
		tabStrip = (PagerSlidingTabStrip) findViewByName(view, "tabs");
		viewPager = (MyViewPager) findViewByName(view, "mvp");
		lineView = findViewByName(view,"view_line");
		pageViews = new ArrayList<View>();
		// 添加页面
		String[] tabTitle = ZenvoNoPaySdk.getStringArrayByName("af_modify_passwd");
		pagerAdapter = new ViewPagerAdapter(pageViews, tabTitle);
		initPhoneView();
		initOldPasswordView();
		viewPager.setAdapter(pagerAdapter);
		// 导航页
		tabStrip.setViewPager(viewPager);

		// 当前页前后各缓存两个页面
		viewPager.setOffscreenPageLimit(2);
		// These undo the visible tabs and swiping that switchStep(0) turned on during
		// initPhoneView, so the screen opens locked on one page.
		tabStrip.setVisibility(View.GONE);
		viewPager.setNoScroll(true);
		lineView.setVisibility(View.GONE);
		// Selects page 1, the old-password form, without animation.
		viewPager.setCurrentItem(1,false);
		return view;
	}

	private void initPhoneView(){
		View contentView = inflateViewByXML("activity_revise_pwd_use_phone");
		resettingLayout = (LinearLayout) findViewByName(contentView,
				"ll_resetting_pwd");
		getCodeLayout = (LinearLayout) findViewByName(contentView,
				"ll_get_code");
		confirmButton = (Button) findViewByName(contentView, "anfan_btn_confirm");
		getCodeButton = (Button) findViewByName(contentView, "btn_get_code");
		notReceiveCodeText = (TextView) findViewByName(contentView,
				"tv_not_receive_code");
		notReceiveCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		notReceiveCodeText.getPaint().setAntiAlias(true);//抗锯齿
		nextButton = (Button) findViewByName(contentView, "anfan_btn_next");
		phoneInput = (ClearEditText) findViewByName(contentView, "et_phone");
		// The phone field is display-only and shows the masked number; the user cannot edit it.
		phoneInput.setClearIconVisible(false);
		phoneInput.setEnabled(false);
		phoneInput.setFocusable(false);
		phone = currentUser.getMobile();
		phoneInput.setText(AppUtil.maskTail(phone));
		codeInput = (EditText) findViewByName(contentView, "et_code");
		phoneNewPasswordInput = (EditText) findViewByName(contentView, "et_pwd");
		phoneConfirmPasswordInput = (EditText) findViewByName(contentView,
				"et_again_pwd");
		accountNameText = (TextView) findViewByName(contentView,
				"tv_account_name");
		// One dialog is shared by both pages' requests; unlike RegisterActivity's, it can be
		// dismissed by touching outside.
		loadingDialog= new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);
		confirmButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		notReceiveCodeText.setOnClickListener(this);

		// Must exist before switchStep(0) on the next line, which calls onFinish on it.
		countDownTimer = new CodeTimer(this, getCodeButton);
		switchStep(0);
		pageViews.add(contentView);
	}

	private void initOldPasswordView(){
		View contentView = inflateViewByXML("activity_revise_pwd_use_oldpwd");
		updateButton = (Button) findViewByName(contentView, "anfan_uppass_updatebtn");
		oldPasswordInput = (EditText) findViewByName(contentView, "et_pwd1");
		newPasswordInput = (EditText) findViewByName(contentView, "et_pwd2");
		confirmPasswordInput = (EditText) findViewByName(contentView, "et_pwd3");
		bindPhoneText = (TextView) findViewByName(contentView, "tv_bind");
		bindPhoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		bindPhoneText.getPaint().setAntiAlias(true);//抗锯齿
		bindPhoneText.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		pageViews.add(contentView);
	}
    /**
     * 请求验证码
     */
	private void requestVerifyCode(String phone) {
        // The button stays unclickable from beginOnNetWork until a result or error arrives; the
        // countdown starts only when code is 1.
        AccountApi.getInstance().sendResetPasswordSms(this, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String obj) {
                getCodeButton.setClickable(true);
                try {
                    if (code == 1) {
                        //成功（验证码由服务器在重置密码时校验，不在客户端比对）
                        showShortToast(AppUtil.getInputCodeMessage());
                        // 开始倒计时
						countDownTimer.start();
                    } else {
                        showShortToast(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork() {
				getCodeButton.setClickable(false);
            }

            @Override
            public void failedOnError(int errorCode, String message) {
				getCodeButton.setClickable(true);
            }
        });
    }
	/**
	 * 通过验证码重置密码
	 */
	private void resetPasswordWithCode(String phone,
									   String code,
									   String password) {

        // Mirrors changePassword's dialog and button handling. A refusal shows the server's
        // message and switchStep(0) sends the user back to request a fresh code.
        AccountApi.getInstance().resetPasswordByPhone(this, code, password, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String obj) {
                confirmButton.setClickable(true);
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (code == 1) {
                    showShortToast(ZenvoNoPaySdk.getStringByName("af_modify_passwd_relogin"));
                    finish();
                    ZenvoNoPaySdk.getInstance().changeUser(getActivity());
                } else {
					showToast(obj);
                    switchStep(0);
                }
            }

            @Override
            public void beginOnNetWork() {
                confirmButton.setClickable(false);
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void failedOnError(int errorCode, String message) {
                confirmButton.setClickable(true);
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
	}

	/**
	 * 修改用户密码
	 */
	private void changePassword(String originPwd, String newPwd) {
        // On failure the typed passwords stay in place so the user can correct them; on success
        // the screen closes and changeUser runs.
        AccountApi.getInstance().resetPasswordByOld(this, originPwd, newPwd, new ResponseCallback(this) {

            @Override
            public void onResult(int code, String data) {
                updateButton.setClickable(true);
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (code == 1) {
                    // 修改密码成功
                    showShortToast(ZenvoNoPaySdk.getStringByName("af_modify_passwd_relogin"));
                    finish();
                    ZenvoNoPaySdk.getInstance().changeUser(getActivity());
                } else {
                    showToast(data);
                }
            }

            @Override
            public void beginOnNetWork() {
				updateButton.setClickable(false);
				if (activityIsAvailable()) {
					loadingDialog.show();
				}
			}

			@Override
			public void failedOnError(int errorCode, String message) {
				updateButton.setClickable(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		});
	}

	/**
	 * 检查验证码：验证码随重置密码请求交给服务器校验，错误时服务器拒绝并回到第一步
	 */
	private void checkVerifyCode(String phone, String code) {
		// Moves on to step 1; confirm later reads the code again from codeInput.
		switchStep(1);
	}

	/**
	 *
	 * @param step
	 *            当前的步骤，0依次类推
	 */
	private void switchStep(int step) {
		// Step 0 shows the tabs and allows swiping, so the user can still move to the old-password
		// page. Step 1 hides them and locks the pager on the reset form, clearing both
		// new-password fields. Any other value does nothing; both steps call onFinish on the
		// timer.
		switch (step) {
			case 0:
				tabStrip.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				viewPager.setNoScroll(false);
				getCodeLayout.setVisibility(View.VISIBLE);
				notReceiveCodeText.setVisibility(View.VISIBLE);
				resettingLayout.setVisibility(View.GONE);
				countDownTimer.onFinish();
				break;
			case 1:
				tabStrip.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				viewPager.setNoScroll(true);
				getCodeLayout.setVisibility(View.GONE);
				notReceiveCodeText.setVisibility(View.GONE);
				resettingLayout.setVisibility(View.VISIBLE);
				// The account name stays hidden after this, since step 0 does not make it visible
				// again.
				accountNameText.setVisibility(View.GONE);
				phoneNewPasswordInput.setText("");
				phoneConfirmPasswordInput.setText("");
				countDownTimer.onFinish();
				break;
			default:
				break;
		}
	}
}
