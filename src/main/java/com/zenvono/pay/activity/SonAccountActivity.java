/*
 * Shows the current user's sub-accounts in a list and lets the user create one more while under
 * the server's limit, switch to another one, or log out. onCreateView builds the list, its two
 * footers and the empty view, then starts loadSonAccounts. The load and create callbacks add rows
 * through the adapter, and then read sonAccounts.size() for the footer checks; onItemClick reads
 * it too. The empty view is driven by numeric states: 0 while loading, 1 on failure, 2 after rows
 * load and 3 when the server returns none.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.util.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.adapter.SonAccountAdapter;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.entity.SonAccount;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonAccountActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, EmptyView.NetErrorClickListener {

	private ListView listView;
	private SonAccountAdapter accountAdapter;
	private List<SonAccount> sonAccounts;
	private EmptyView emptyView;

	private LinearLayout footerView;
	private Button createButton;
	private Button logoutButton;

	private ImageView footerImageView;
	/**
	 * Package name checked after a successful load. When it is not installed, the download banner
	 * footer is added to the list.
	 */
	private final String alarmPackage = "com.game.alarm";

	/**
	 * Read once in the constructor, so it holds the SDK's current user at the time this activity
	 * is created. onItemClick compares against it, and the switch dialog calls switchAccount on
	 * it.
	 */
	UserInfo currentUser;

	public SonAccountActivity() {
		currentUser = ZenvoNoPaySdk.getInstance().getCurrentUser();
	}

	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySdk.getStringByName("anfan_change_account");
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
	}

	@Override
	public View onCreateView() {
		View layout = getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "activity_son_account"), null);
		listView = (ListView) layout.findViewById(ResourceUtil.getId(this,
				"anfan_list"));

		emptyView = (EmptyView) layout.findViewById(ResourceUtil.getId(this,
				"empty"));
		emptyView.setEmptyText(ZenvoNoPaySdk.getStringByName("af_sub_id"));
		emptyView.setNetErrorListener(this);

		sonAccounts = new ArrayList<SonAccount>();
		accountAdapter = new SonAccountAdapter(this, sonAccounts);
		listView.setAdapter(accountAdapter);
		// Inflated with the list as parent but not attached, so it gets list layout params yet
		// appears only when addFooterView adds it after a load.
		footerView = (LinearLayout) getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "item_son_account_footer"), listView,
				false);
		createButton = (Button) footerView.findViewById(ResourceUtil.getId(this,
				"btn_create_son_account"));

		logoutButton = (Button) findViewByName(layout, "btn_logout_traffic");

		createButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Built the same way as the create footer. It is attached only when the alarm package is
		// absent.
		footerImageView = (ImageView) getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "footer_son_account"), listView, false);
		footerImageView.setOnClickListener(this);

		// Loading starts as soon as the view is built. Its callbacks use emptyView, listView and
		// both footers, so all of them must be set above this call.
		loadSonAccounts();

		return layout;
	}

	protected void loadSonAccounts() {
		AccountApi.getInstance().listUserSub(this, new ResponseCallback(this) {
			@Override
			public void beginOnNetWork() {
				emptyView.changeEmptyViewState(0);
			}

			@Override
			public void failedOnError(int errCode, String errMsg) {
				emptyView.changeEmptyViewState(1);
			}

			@Override
			public void onResult(int status, String result) {
				if (status == 1) {// 请求成功
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(result);
						// allow_num is stored in SdkConfig and read back both here and in
						// createSonAccount. A missing key throws and ends up in the catch below.
						int allow_num = resultJson.getInt("allow_num");
						SdkConfig.setAllowSubNum(allow_num);
						JSONArray dataArray = resultJson.getJSONArray("data");
						// No footers are added when the array is empty, so the create footer
						// appears only after at least one account has loaded.
						if (dataArray != null && dataArray.length() > 0) {
							for (int i = 0; i < dataArray.length(); i++) {
								SonAccount sonAccount = SonAccount
										.fromJson(dataArray.getJSONObject(i));
								if (sonAccount != null) {
									accountAdapter.addAccount(sonAccount);
								}
							}
							// Example: with allow_num 3 and 2 accounts, the create footer is
							// added; with 3 accounts it is left out. Passing false as the last
							// argument keeps the footer from being selectable as a list item.
							if (sonAccounts.size() < SdkConfig.getAllowSubNum()) {
								listView.addFooterView(footerView, null, false);
							}
							if (!PhoneUtil.isPackageInstalled(getActivity(),
									alarmPackage)) {
								listView.addFooterView(footerImageView);
							}
							accountAdapter.notifyDataSetChanged();
							emptyView
									.changeEmptyViewState(2);
						} else {
							emptyView
									.changeEmptyViewState(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Reuses this callback's failure path, so a parse error shows the same
						// state 1 as a network failure.
						failedOnError(status, "Json"
								+ ZenvoNoPaySdk.getStringByName("af_parse_exception"));
					}
				} else {
					// Any status other than 1 counts as a failure.
					emptyView.changeEmptyViewState(1);
				}
			}
		});
	}

	@Override
	protected void onMyClick(View v) {
		// Views are told apart by identity, since every click arrives through this one method.
		if (v == createButton) {
			createSonAccount();
		} else if (v == logoutButton) {
			showLogoutDialog();
		} else if (v == footerImageView) {
			AppUtil.openUrl(this, SdkConfig.getAfDownloadUrl());
		}
	}

	@Override
	public void onNetErrorClick(View v) {
		emptyView.changeEmptyViewState(0);
		// Retrying adds rows through addAccount, so rows added before the failure are cleared first.
		sonAccounts.clear();
		loadSonAccounts();
	}

	/**
	 * The start callback is empty. A non-1 status shows the server text as a toast, and a failed
	 * request or unparsable reply shows its message.
	 */
	private void createSonAccount() {
		AccountApi.getInstance().createUserSub(this, new ResponseCallback(this) {
			@Override
			public void failedOnError(int errorCode, String msg) {
				showShortToast(msg);
			}

			@Override
			public void beginOnNetWork() {
			}

			@Override
			public void onResult(int status, String result) {
				if (status == 1) {
					try {
						SonAccount sonAccount = SonAccount.fromJson(new JSONObject(
								result));
						// fromJson may return null. In that case nothing is added and the footer
						// stays.
						if (sonAccount != null) {
							accountAdapter.addAccount(sonAccount);
							accountAdapter.notifyDataSetChanged();
							// The check runs right after one account is added, so the footer is
							// removed exactly when the count reaches the limit. With a limit of 3,
							// creating the third account removes it.
							if (sonAccounts.size() == SdkConfig
									.getAllowSubNum()) {
								listView.removeFooterView(footerView);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						failedOnError(status, "Json"
								+ ZenvoNoPaySdk.getStringByName("af_parse_exception"));
					}
				} else {
					showShortToast(result);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Footers follow the account rows, so any position at or past the count is a footer tap.
		// With 2 accounts, positions 0 and 1 are accounts and 2 onward are footers.
		if (position <= sonAccounts.size()-1) {//如果是footView则退出
			SonAccount sonAccount = accountAdapter.getAccount(position);
			// Tapping the account already in use, or one whose status is 1, does nothing. Only
			// other accounts open the switch dialog.
			if (!sonAccount.getAccountId().equals(currentUser.getAccountId())) {
				if (sonAccount.getStatus() != 1) {
					showChangeAccountDialog(sonAccount.getToken());
				}
			}
		}
	}

	public void showChangeAccountDialog(final String switchToken) {
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,
				ZenvoNoPaySdk.getStringByName("af_no"), ZenvoNoPaySdk.getStringByName("af_yes"));
		dialog.setMessage(getString("son_account_change_hint"));
		dialog.setConfirmListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				// The token is applied before finishAll runs. The host is told through
				// onChangeUser only when an SDK listener is registered.
				currentUser.switchAccount(switchToken);
				finishAll();
				if (ZenvoNoPaySdk.getInstance().getSdkListener() != null) {
					ZenvoNoPaySdk.getInstance().getSdkListener().onChangeUser();
				}
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		// The dialog is shown only if activityIsAvailable() reports the activity usable.
		if (getActivity().activityIsAvailable()) {
			dialog.show();
		}
	}

	public void showLogoutDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,
				ZenvoNoPaySdk.getStringByName("af_cancel"),
				ZenvoNoPaySdk.getStringByName("af_affirm"));
		dialog.setMessage(getString("son_account_exit"));
		dialog.setConfirmListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				// Confirming closes the dialog and hands this activity to the SDK's changeUser;
				// cancelling only closes it.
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
}
