/*
 * Shows a newly created guest account, passed as the "user_info" intent extra, with its username
 * and the shared guest password, and offers an optional Facebook bind. The enter button shows a
 * guide overlay. Once the overlay reports it is shown, completeLogin makes the guest the current
 * user and saves it. Unless back was pressed, it also finishes the login screens and reports
 * success to the SDK listener. The screen builds its own content in onCreate, so getAnfanTitle and
 * onCreateView return null.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.GuideOverlay;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NoticeUtil;

public class VisitorLoginActivity extends BaseFacebookLoginActivity {

	private TextView usernameText;
	private TextView passwordText;
	private Button bindFacebookButton;
	private Button enterButton;

	private UserInfo userInfo;

	private GuideOverlay guideOverlay;
	private boolean cancelled = false;

	/**
	 * Captured at construction. completeLogin and onBackPressed skip their listener calls when it
	 * is null.
	 */
	ZenvoNoSDKListener loginListener = ZenvoNoPaySdk
			.getInstance().getSdkListener();

	@Override
	public String getAnfanTitle() {
		return null;
	}

	@Override
	public View onCreateView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		View layout = inflateViewByXML("activity_visitor_login");
		setContentView(layout);

		usernameText = (TextView) findViewByName(layout, "tv_username");
		passwordText = (TextView) findViewByName(layout, "tv_pwd");
		bindFacebookButton = (Button) findViewByName(layout, "btn_bind_facebook");
		enterButton = (Button) findViewByName(layout, "btn_enter");

		bindFacebookButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);

		// Shown only with a configured Facebook id, and hidden again below when no user arrives.
		bindFacebookButton.setVisibility(SdkConfig.hasFacebookId() ? View.VISIBLE
				: View.GONE);

		if (getIntent() != null) {
			userInfo = (UserInfo) getIntent().getSerializableExtra(
					"user_info");
			LogUtil.e(getTag(), "用户信息：" + userInfo);
			if (userInfo != null) {
				usernameText.setText(userInfo.getUsername());
				// The password comes from LoginOneKeyActivity's static field, not from the user
				// object.
				passwordText.setText(LoginOneKeyActivity.guestPassword);
			} else {
				// There is no guest account to bind.
				bindFacebookButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onMyClick(View v) {
		if (v == bindFacebookButton) {
			// The guest is not the current user yet, so the request carries its own token.
			AccountApi.getInstance().setToken(userInfo.getToken());
			bindFacebook(new BindCallback() {
				@Override
				public void onBindSuccess() {
					// The bind button is hidden when the intent carried no "user_info", so
					// userInfo is set here.
					userInfo.setFacebookBound(true);
				}
			});
		} else if (v == enterButton) {
			showGuideOverlay();
			// The callback is attached right after show(). completeLogin runs when the overlay
			// reports it is shown.
			guideOverlay.setShowCallback(new GuideOverlay.ShowCallback() {
				@Override
				public void onShown() {
					completeLogin();
				}
			});
		}
	}

	private void showGuideOverlay() {
		guideOverlay = new GuideOverlay(this);
		guideOverlay.show(getWindow().getDecorView(),
				new Runnable() {
					@Override
					public void run() {
					}
				}, true, true);
	}

	private void completeLogin() {
		// The user is set, reported and saved whenever userInfo exists, even after a cancel. The
		// cancelled flag only gates finishing the login screens, starting services and the success
		// callback. A null userInfo does nothing.
		if (userInfo != null) {
			ZenvoNoPaySdk.getInstance().setCurrentUser(
					userInfo);
			NoticeUtil.reportRemoveLogin(userInfo);
			UserDao.getInstance(getActivity()).saveUser(userInfo);
			if (!cancelled && loginListener != null) {
				LoginOneKeyActivity.finishAll();
				ZenvoNoPaySdk.getInstance().startSdkServices();
				NoticeUtil.reportLoginOrRegister(userInfo);
				loginListener.onLoginSuccess(userInfo.getUid(),
						userInfo.getToken());
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the base back handling, so a later onShown skips the success path. The
		// listener receives onLoginCancel.
		cancelled = true;
		if (loginListener != null) {
			loginListener.onLoginCancel();
		}
	}
}
