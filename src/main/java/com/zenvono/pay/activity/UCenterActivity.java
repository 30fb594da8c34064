/*
 * Builds the user center: profile header, Facebook binding, invite entries, auto-login switch, and
 * links to messages, gifts, orders, account and support. Outside the "mycard" platform,
 * onCreateView also fetches the order config. That reply fills GamePayActivity's static pay-method
 * map, its default selection and its iap flag, and the screen stays invisible until the reply or a
 * failure arrives. initView wires the views, reads the auto-login preference and loads the
 * Facebook bind state when a Facebook id is set. It also registers this activity as the SDK's
 * plugin listener so onAuthSuccess can mark the real-name label; onDestroy removes that
 * registration. Tip icons are refreshed from FloatBallMgr on each resume.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.util.ConfigUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.FloatBallMgr;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.AuthSuccessListener;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.ImageLoader2;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PackageUtil;
import com.zenvono.pay.utils.PrefsUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCenterActivity extends BaseFacebookLoginActivity implements
		AuthSuccessListener {

	private RelativeLayout mineLayout;
	private RelativeLayout serviceLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout msgLayout;
	private RelativeLayout giftLayout;
	private RelativeLayout inviteLayout;
	private ToggleButton autoLoginToggle;
	private TextView autoLoginText;
	private ImageView msgTipImage;
	private ImageView giftTipImage;
	private Button changeUserButton;
	private LoadingDialog submitDialog;
	private TextView realNameText;
	private TextView bindStatusText;
	private LinearLayout inviteContainer;

	/**
	 * Read when the activity is constructed. It is null-checked before use in initView,
	 * loadFacebookBindStatus and the bind click.
	 */
	private UserInfo currentUser = ZenvoNoPaySdk.getInstance().getCurrentUser();

	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySdk.getStringByName("af_user_center");
	}

	@Override
	public View onCreateView() {
		final View layout = getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "activity_ucenter"), null);
		// The top-left back button shows the user icon and is disabled, so taps on it do nothing.
		getBackButton().setImageResource(
				ResourceUtil.getDrawableId(getActivity(), "ic_top_user"));
		getBackButton().setEnabled(false);
		// Pay methods are prefetched only when the platform is not "mycard". In that case the
		// layout stays invisible until the response arrives.
		boolean isMyCard = "mycard".equals(ConfigUtil.getValue("platform"));
		if (!isMyCard) {
			AccountApi.getInstance().fetchOrderConfig(this,
					new ResponseCallback(this) {
						@Override
						public void onResult(int status, String result) {
							// When the activity is live and the submit dialog is showing, the
							// reply only closes that dialog and the config is not parsed. Any
							// other case parses the reply.
							if (UCenterActivity.this.activityIsAvailable()
									&& submitDialog.isShowing()) {
								submitDialog.dismiss();
							} else {
								try {
									JSONObject data = new JSONObject(result);
									JSONArray methods = data.getJSONArray("pay_methods");
									// The static map is emptied first so methods from an earlier
									// fetch do not remain. Entries are keyed by type, so a
									// repeated type replaces the earlier entry.
									GamePayActivity.payMethodMap.clear();
									for (int i = 0; i < methods.length(); i++) {
										JSONObject method = (JSONObject) methods.get(i);
										String type = method.getString("type");
										String api = method.getString("api");
										int payType = method.getInt("pay_type");
										PayMethod payMethod = new PayMethod(type, api, payType);
										GamePayActivity.payMethodMap.put(type, payMethod);
										// 默认选中第一个支付方式
										if (i == 0) {
											// Example: methods [A, B] leave the map holding A and
											// B, with A selected at index 0. An empty array
											// selects nothing and keeps the previous selection.
											GamePayActivity.selectedPayMethod = payMethod;
											GamePayActivity.selectedPayIndex = 0;
										}
									}
									// getBoolean throws when "iap" is missing. Control then goes
									// to the catch after the map has already been filled.
									GamePayActivity.iapMode = data.getBoolean("iap");
									// This is reached only after the whole response parses. If
									// parsing fails, the catch below shows the layout.
									layout.setVisibility(View.VISIBLE);
								} catch (JSONException e) {
									e.printStackTrace();
									layout.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void beginOnNetWork() {
						}

						@Override
						public void failedOnError(int errCode, String errMsg) {
							// A failure still shows the screen so it is not left blank. The pay
							// settings keep whatever values they had before.
							layout.setVisibility(View.VISIBLE);
						}
					});
		}
		// Hidden after the request is started. One of the callbacks above makes the screen visible
		// again.
		if (!isMyCard) {
			layout.setVisibility(View.INVISIBLE);
		}
		return layout;
	}

	@Override
	protected void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(
				ResourceUtil.getId(this, "rl_head"));
		ImageView iv_head = (ImageView) findViewById(
				ResourceUtil.getId(this, "iv_head"));
		realNameText = (TextView) findViewById(
				ResourceUtil.getId(this, "tv_name_condition"));
		TextView tv_name = (TextView) findViewById(
				ResourceUtil.getId(this, "tv_name"));
		bindStatusText = (TextView) findViewById(
				ResourceUtil.getId(this, "tv_bind"));

		changeUserButton = (Button) findViewById(
				ResourceUtil.getId(this, "bt_change_user"));
		changeUserButton.setOnClickListener(this);

		mineLayout = (RelativeLayout) findViewById(
				ResourceUtil.getId(this, "rl_mine"));
		serviceLayout = (RelativeLayout) findViewById(
				ResourceUtil.getId(this, "rl_service"));
		msgLayout = (RelativeLayout) findViewById(
				ResourceUtil.getId(this, "rl_msg"));
		giftLayout = (RelativeLayout) findViewById(
				ResourceUtil.getId(this, "rl_gift"));
		orderLayout = (RelativeLayout) findViewById(
				ResourceUtil.getId(this, "rl_order"));
		inviteLayout = (RelativeLayout) findViewById(
				ResourceUtil.getId(this, "rl_fanc"));
		autoLoginToggle = (ToggleButton) findViewById(
				ResourceUtil.getId(this, "tb_auto_login"));
		autoLoginText = (TextView) findViewById(
				ResourceUtil.getId(this, "tv_auto"));
		msgTipImage = (ImageView) findViewById(
				ResourceUtil.getId(this, "iv_msg_tip"));
		giftTipImage = (ImageView) findViewById(
				ResourceUtil.getId(this, "iv_gift_tip"));
		LinearLayout bindLayout = (LinearLayout) findViewById(
				ResourceUtil.getId(this, "ll_bind"));
		// Found by resource name rather than by id like the views above.
		inviteContainer = (LinearLayout) findViewByName("ll_invite");
		msgTipImage.setVisibility(View.GONE);
		giftTipImage.setVisibility(View.GONE);

		// Facebook features depend on a configured Facebook id. The invite row becomes INVISIBLE
		// and keeps its space, while the bind row becomes GONE and takes none.
		if (SdkConfig.hasFacebookId()) {
			inviteLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.VISIBLE);
			loadFacebookBindStatus();
		} else {
			inviteLayout.setVisibility(View.INVISIBLE);
			bindLayout.setVisibility(View.GONE);
		}
		// The invite container is shown only for a non-empty share URL, which onMyClick passes to
		// WebActivity.
		if (!TextUtils.isEmpty(SdkConfig.getShareUrl())) {
			inviteContainer.setVisibility(View.VISIBLE);
		} else {
			inviteContainer.setVisibility(View.GONE);
		}

		inviteContainer.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		mineLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		bindStatusText.setOnClickListener(this);
		rl_head.setOnClickListener(this);

		// Without a current user, the avatar and name keep their layout defaults.
		if (currentUser != null) {
			ImageLoader2.getInstance(this)
					.displayImage(currentUser.getAvatar(), iv_head);
			tv_name.setText(currentUser.getUsername());
		}

		// Defaults to true when the preference has never been saved, so auto-login starts on.
		Boolean isMemory = PrefsUtil.getBoolean(
				getActivity(), "isMemory", true);
		autoLoginToggle.setChecked(isMemory);
		updateAutoLoginTip(isMemory);
		// Each toggle change updates the tip and saves the value under the same "isMemory" key
		// read above.
		autoLoginToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						updateAutoLoginTip(isChecked);
						//保存自动登录开关
						PrefsUtil.putBoolean(getActivity(),
								"isMemory", isChecked);
					}
				});

		// Registers this screen for real-name results. onDestroy clears the registration only if
		// it still points here.
		ZenvoNoPaySdk.getInstance().setPluginListener(this);
		// Back can cancel the dialog, but touching outside it cannot.
		submitDialog = new LoadingDialog(this);
		submitDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
		submitDialog.setCanceledOnTouchOutside(false);
		submitDialog.setCancelable(true);

		adjustContainerHeight();
	}

	/**
	 * Sets the shared container to wrap its content in place of whatever height its layout params
	 * held.
	 */
	private void adjustContainerHeight() {
		LinearLayout container = getContainer();
		ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		container.setLayoutParams(layoutParams);
	}


	/**
	 * Skipped when there is no current user. Only status 1 changes anything: facebook.is_bind
	 * picks either a green underlined bound label or a plain underlined unbound label. It also
	 * stores the same flag on the user, which the bind click checks later. Other statuses are only
	 * logged.
	 */
	private void loadFacebookBindStatus() {
		if (currentUser != null) {
			AccountApi.getInstance().listBindings(this,
					new ResponseCallback(this) {
						@Override
						public void beginOnNetWork() {

						}

						@Override
						public void failedOnError(int errCode, String errMsg) {
							LogUtil.e(logTag, "请求账号绑定状态失败");
						}

						@Override
						public void onResult(int status, String result) {
							LogUtil.e(logTag, "请求账号绑定成功" + result);
							try {
								if (status == 1) {
									JSONObject data = new JSONObject(result);
									if (data.getJSONObject("facebook").getBoolean(
											"is_bind")) {
										bindStatusText
												.setText(Html
														.fromHtml("<u><font color=\"#6ed23a\">"
																+ ZenvoNoPaySdk
																.getStringByName("af_bind")
																+ "</font></u>"));
										currentUser.setFacebookBound(true);
									} else {
										bindStatusText.setText(Html.fromHtml("<u>"
												+ ZenvoNoPaySdk.getStringByName("af_unbind") + "</u>"));
										currentUser.setFacebookBound(false);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any parse error, such as a missing "facebook" key, is routed to
								// failedOnError, which only writes a log line.
								failedOnError(0, "json解析异常");
							}
						}
					});
		}
	}

	/**
	 * Both branches fill the "###" placeholder in the resource text with the same color code and
	 * render the result as HTML. Only the resource differs: checked uses the close tip, unchecked
	 * the open tip.
	 */
	private void updateAutoLoginTip(boolean isChecked) {

		if (isChecked) {

			String autoLogin = ZenvoNoPaySdk
					.getStringByName("af_auto_login_close_tip");

			String content = autoLogin.replace(
					"###", "#3792e3");

			autoLoginText.setText(Html.fromHtml(content));

		} else {

			String autoLogin = ZenvoNoPaySdk
					.getStringByName("af_auto_login_open_tip");

			String content = autoLogin.replace(
					"###", "#3792e3");

			autoLoginText.setText(Html.fromHtml(content));

		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onMyClick(View v) {
		// One Intent is reused by the branches that start screens by class. The Messenger and
		// share branches build their own.
		Intent intent = new Intent();
		if (v == msgLayout) {
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
		} else if (v == inviteLayout) {
			intent.setClass(this, WebActivity.class);
			intent.putExtra("INVITE", true);
			// The invite row opens the fixed Facebook home URL, while inviteContainer below opens
			// the configured share URL.
			intent.putExtra("url", SdkConfig.facebookHomeUrl);
			startActivity(intent);
		} else if (v == giftLayout) {
			intent.setClass(this, GameGiftBagActivity.class);
			startActivity(intent);
		} else if (v == orderLayout) {
			intent.setClass(this, PayRecordActivity.class);
			startActivity(intent);
		} else if (v == mineLayout) {
			intent.setClass(this, AccountActivity.class);
			startActivity(intent);
		} else if (v == serviceLayout) {
			if (PackageUtil.isInstalled(this, "com.facebook.orca")
					&& !TextUtils.isEmpty(SdkConfig.getFacebookId())) {
				Intent in = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("fb-messenger://user/"
								+ SdkConfig.getFacebookId() + "/"));
				in.setPackage("com.facebook.orca");
				startActivity(in);
			} else {
				ToastUtil.showToast(this, getString(ResourceUtil.getStringId(this,
						"please_install_message")));
			}
		} else if (v == inviteContainer) {
			Intent in = new Intent(this, WebActivity.class);
			in.putExtra("url", SdkConfig.getShareUrl());
			in.putExtra("INVITE", true);
			startActivity(in);
		} else if (v == changeUserButton) {
			this.showLogoutDialog();
		} else if (v == bindStatusText) {
			// Binding starts only for an unbound user. On success, the label and flag are set the
			// same way loadFacebookBindStatus sets them for a bound reply.
			if (currentUser != null && !currentUser.isFacebookBound()) {
				bindFacebook(new BindCallback() {
					@Override
					public void onBindSuccess() {
						bindStatusText.setText(Html
								.fromHtml("<u><font color=\"#6ed23a\">"
										+ ZenvoNoPaySdk
										.getStringByName("af_bind")
										+ "</font></u>"));
						currentUser.setFacebookBound(true);
					}
				});
			}
		}
	}

	/**
	 * Confirming closes the dialog and hands this activity to the SDK's changeUser; cancelling
	 * only closes it. The dialog is shown only if activityIsAvailable() returns true.
	 */
	public void showLogoutDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,
				ZenvoNoPaySdk.getStringByName("af_cancel"), ZenvoNoPaySdk.getStringByName("af_affirm"));
		dialog.setMessage(getString("son_account_exit"));
		dialog.setConfirmListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				ZenvoNoPaySdk.getInstance().changeUser(getActivity());
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		if (getActivity().activityIsAvailable()) {
			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the base back handling, the floating ball's red point is refreshed on leaving this
		// screen.
		FloatBallMgr.getInstance().updateRedPoint();
	}

	/**
	 * Each tip icon mirrors a FloatBallMgr flag. onResume calls this method, so the icons catch up
	 * when the screen returns to the front.
	 */
	public void updateTipVisibility() {
		msgTipImage
				.setVisibility(FloatBallMgr.getInstance().getHasMessage() ? View.VISIBLE
						: View.GONE);
		giftTipImage
				.setVisibility(FloatBallMgr.getInstance().getHasGift() ? View.VISIBLE
						: View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTipVisibility();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen no longer takes the real-name result.
		if (ZenvoNoPaySdk.getInstance().getPluginListener() == this) {
			ZenvoNoPaySdk.getInstance().setPluginListener(null);
		}
	}

	@Override
	public void onAuthSuccess() {
		// Reached through the plugin listener registered in initView. It swaps the label's text
		// and background.
		realNameText.setText(getString("already_real_name"));
		realNameText.setBackgroundDrawable(getResources().getDrawable(
				ResourceUtil
						.getDrawableId(this, "bg_real_name")));
	}
}
