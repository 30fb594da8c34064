/*
 * Hosts an H5 page in a WebView for the payment SDK and acts as the bridge between the page and
 * the SDK. onCreateView builds and configures the WebView, registers the JavaScript object "sdk"
 * and installs the clients. onCreate then reads the intent extras and loads the URL or HTML. The
 * page's login JSON goes through handleLoginJson, which stores the user and posts message 120 to
 * the handler, where the SDK listener is told of the login. payResult forwards to a callback
 * looked up in PayResultStore. Upload requests set one of two pending callbacks and post message
 * 2, which shows a camera/gallery chooser; onActivityResult and deliverUploadResult later fill in
 * and clear that callback.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.commonapi.util.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ImageUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.Navigator;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.PayResultStore;
import com.zenvono.pay.utils.StorageUtil;
import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.pay.utils.WebViewHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示H5界面的Activity， 可用于WebView，以及Html展示
 */
public class WebActivity extends BaseActivity {

	public static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Handler message code whose obj is the name of a no-argument method of this class, such as
	 * go_charge; see invokeMethodByName.
	 */
	public static final int GO_FUNCTION = 255;

	/**
	 * Boolean intent extra; when true, setupFinishOnClick makes the close button only finish this
	 * activity.
	 */
	public static final String FINISH_ONE = "finish_one";

	/**
	 * intent传递参数 web界面的URL
	 */
	public static final String URL = "url";

	public static final String HTML = "html";

	public static final String TITLE = "title";

	/**
	 * intent传递参数 支付回调对象的存储编号 (用于支付类的页面存储支付结果回调对象)
	 */
	public static final String STORED_PAY_RESULT_OBJ = "store_pay_result_obj";

	/**
	 * intent传递参数 存储登录用户的信息
	 */
	public static final String USER = "user";

	/**
	 * intent传递参数 存储邀请状态
	 */
	public static final String INVITE = "INVITE";

	public static final String TAG = WebActivity.class.getSimpleName();

	/**
	 * 追加到浏览器ua的标识
	 */
	public static final String USER_AGENT = "/zenvono_mobile_android_sdk";

	WebView webView;
	AlertDialog alertDialog;
	/**
	 * Pending callback from the single-Uri openFileChooser path; deliverUploadResult checks it
	 * before uploadMessageArray and sets it to null after use.
	 */
	ValueCallback<Uri> uploadMessage;
	ValueCallback<Uri[]> uploadMessageArray;
	/**
	 * Target file for a camera capture and for the re-saved bitmap, reset to downloadDir/<current
	 * millis>.jpg each time the chooser is shown.
	 */
	String imagePath;
	private ProgressBar progressBar;

	/**
	 * 支付回调对象
	 */
	public static interface WebPayResult {
		/**
		 * WebActivity对应的回调实现
		 */
		public void onPayResult(boolean payResult, String errMsg, String webUrl);
	}

	/**
	 * Looked up in onCreate; when it is null and the page was not opened by invite, backing out of
	 * the page reports a cancel to payListener.
	 */
	private WebPayResult payResultCallback;

	/**
	 * Finishes first, then looks up a method declared directly on the runtime class by the name in
	 * msg.obj and calls it with no arguments. getDeclaredMethod skips inherited methods, so a
	 * subclass would need to declare the method itself. Any lookup or call error is only printed,
	 * and the activity is finished either way.
	 */
	protected void invokeMethodByName(Message msg) {
		try {
			this.finish();
			String methodName = (String) msg.obj;
			getClass().getDeclaredMethod(methodName).invoke(WebActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * SDK回调监听
	 */
	ZenvoNoSDKListener sdkListener = ZenvoNoPaySdk.getInstance().getSdkListener();

	// 是否由邀请打开
	private boolean inviteFlag = false;

	/**
	 * Read once when the activity is constructed, like sdkListener, so a listener set on the SDK
	 * later is not seen here.
	 */
	ZenvoNoSDKListener payListener = ZenvoNoPaySdk.getInstance().getSdkListener();

	/**
	 * Snapshot taken at construction; a login completed inside this activity updates the SDK
	 * singleton but not this field, so requestToken keeps returning the old token.
	 */
	UserInfo currentUser = ZenvoNoPaySdk.getInstance().getCurrentUser();

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it runs
	 * on the main thread's looper; the JS bridge and WebView callbacks post here to get back onto
	 * that thread.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GO_FUNCTION:
				invokeMethodByName(msg);
				break;
			// Posted by every file-chooser callback so the dialog is built on the main thread.
			case 2: {
				// 上传文件
				showUploadChooser();
				break;
			}
			// Only posted by handleLoginJson when sdkListener was non-null.
			case 120: {
				Bundle bund = msg.getData();

				UserInfo user = (UserInfo) bund
						.getSerializable(USER);

				// 登陆成功后，关闭所有Activity
				if (user != null) {
					// Closes every activity, this one included, before the SDK services start and
					// the login is reported.
					finishAll();
					// 登陆成功后，启动服务
					ZenvoNoPaySdk.getInstance().startSdkServices();
					// 保存登录用户
					NoticeUtil.reportLoginOrRegister(user);
					sdkListener.onLoginSuccess(user.getUsername(),
							user.getToken());
					LogUtil.e("HttpUtil", "登录成功");
				}
				break;
			}
			}
		}

	};
	/**
	 * Evaluated once at construction; a card mounted or removed later does not change what
	 * showUploadChooser sees.
	 */
	boolean sdcardMounted = Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, and a missing INVITE reads as false.
		int storeResultCode = getIntent().getExtras().getInt(
				STORED_PAY_RESULT_OBJ);

		inviteFlag = getIntent().getExtras().getBoolean(INVITE);
		// 获取支付回调对象
		payResultCallback = (WebPayResult) PayResultStore.get(storeResultCode);

		setContainerBackgroundWhite();

		// Colour 0 is fully transparent, so the white container shows through.
		webView.setBackgroundColor(0);
		WebViewHelper.loadUrlFromIntent(this, webView);
		WebViewHelper.loadHtmlFromIntent(this, webView);
		setupFinishOnClick();
	}

	/**
	 * 点击返回的时候，进行退出
	 */
	private void setupFinishOnClick() {
		boolean finishOne = getIntent().getBooleanExtra(FINISH_ONE, false);
		if (finishOne) {
			getCloseButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * 处理JS登录返回的用户json
	 */
	private void handleLoginJson(String login) {
		// parseJson returning null is treated as a failed login.
		UserInfo user = UserInfo.parseJson(login);
		if (user != null) {
			// 设置当前用户
			ZenvoNoPaySdk.getInstance().setCurrentUser(user);
			// 保存用户信息
			UserDao.getInstance(getActivity()).saveUser(user);
			// The login result goes to the main thread via the handler, because this is reached
			// from the JS bridge thread.
			if (sdkListener != null) {
				android.os.Message msg = new android.os.Message();
				msg.what = 120;
				Bundle bund = new Bundle();
				// 提交数据到Message
				bund.putSerializable(USER, user);
				msg.setData(bund);
				// 发送消息
				handler.sendMessage(msg);
			}
		} else {
			LogUtil.e(TAG, "登录失败");
			if (sdkListener != null)
				sdkListener.onLoginFailure("user:json"
						+ ZenvoNoPaySdk.getStringByName("af_parse_exception"));
		}
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView() {
		View view = inflateViewByXML("activity_webview");

		progressBar = (ProgressBar) findViewByName(view, "progressBar_top");

		webView = (WebView) findViewByName(view, "webView");
		// JavaScript must be on for the "sdk" bridge registered below to be usable.
		webView.getSettings().setJavaScriptEnabled(true);
		// 缓存
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(StorageUtil.cacheDir.getPath());
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// JS弹窗
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 解码
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 自适应屏幕

		webView.getSettings().setLoadWithOverviewMode(true);
		// 开启 DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		// 开启 database storage API 功能
		webView.getSettings().setDatabaseEnabled(true);
		// The marker and then the version name are appended directly to the stock UA string, with
		// no separator between the marker and the version.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
				ua + USER_AGENT + PhoneUtil.versionName);
		LogUtil.e(TAG, "当前浏览器的ua：" + ua + USER_AGENT + PhoneUtil.versionName);
		// getJsCallJavaInterface is called twice, and the second instance is the one registered. A
		// subclass can return null to skip the bridge.
		if (getJsCallJavaInterface() != null)
			// JSInterface
			webView.addJavascriptInterface(getJsCallJavaInterface(), "sdk");
		// 下载
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in-app; the URL is handed to whichever activity views
				// it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		setupWebClients();
		return view;
	}

	/**
	 * 设置客户端
	 */
	private void setupWebClients() {
		webView.setWebChromeClient(new WebChromeClient() {

			/**
			 * 调用上传 关键性代码
			 */
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				Log.e(getTag(), "openFileChooser1");
				uploadMessage = uploadMsg;
				handler.sendEmptyMessage(2);
				Log.e(getTag(), "openFileChooser1");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
				Log.e(getTag(), "openFileChooser2");
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
				Log.e(getTag(), "openFileChooser3");
			}

			// Returning true tells the WebView that filePathCallback will be answered later,
			// either by deliverUploadResult or with null by the dialog's dismiss listener.
			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				uploadMessageArray = filePathCallback;
				handler.sendEmptyMessage(2);

				Log.e(getTag(), "openFileChooser4");
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.e(TAG, "当前加载进度10:" + newProgress);
				// At 100 the bar is hidden. Any other value re-shows it if it was hidden, for
				// example when a new page starts after an earlier one finished.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				LogUtil.e(TAG, "该网页的标题：" + title);
				// The page title is only used when the intent did not supply TITLE.
				if (TextUtils.isEmpty(getIntent().getStringExtra(TITLE))
						&& !TextUtils.isEmpty(title)) {
					setTitleText(title);
				}
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				LogUtil.e(TAG, "onJsConfirm:" + message);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				LogUtil.e(TAG, "onJsAlert:" + message);
				ToastUtil.showToast(WebActivity.this, message);
				// Returning false leaves the alert to the WebView's default handling as well as
				// the toast shown above.
				return false;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e(TAG, "加载的url----》》" + url);
				String scheme = Uri.parse(url).getScheme();
				switch (scheme) {
				case "http":
				case "https": {
					// 只在打开本界面的网址所在域名内跳转（页面可调用 sdk 接口），其他网站交给外部浏览器打开
					if (TextUtils.equals(Uri.parse(url).getHost(),
							Uri.parse(String.valueOf(getIntent().getStringExtra(URL))).getHost()))
						return false;
				}
				// An http/https URL on another host falls through from the case above into this
				// branch.
				default: {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the bar at once on error, whereas a finished page hides it after a delay.
				progressBar.setVisibility(View.GONE);
				LogUtil.e(TAG, "页面加载失败");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.e(TAG, "页面加载完成");
				// 隐藏progressBar
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				}, 500);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.e(TAG, "页面加载开始:" + url);
			}

		});
	}

	@Override
	public void onBackPressed() {
		// When the intent URL contains SdkConfig's login URL, back closes at once, without going
		// through history or reporting a cancel.
		if (getIntent().getStringExtra(URL).contains(
				SdkConfig.getQqLoginUrl())) {
			super.onBackPressed();
		} else {
			if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
				webView.goBack();
			} else {
				// Reached only at the start of history. A cancel is reported only for pages that
				// were neither opened by invite nor given a pay callback.
				if (!inviteFlag && null == payResultCallback) {
					if (payListener != null) {
						LogUtil.e(TAG, "web 支付取消2");
						payListener.onPayCancel();
					}
				}
				super.onBackPressed();
			}
		}
	}

	public JSCallJavaInterface getJsCallJavaInterface() {
		return new MyJavaScript();
	}

	/**
	 * JS的hook接口
	 */
	public static interface JSCallJavaInterface {
	}

	/**
	 * JS的实现对象
	 */
	private class MyJavaScript implements JSCallJavaInterface {

		/**
		 * Opens the given address through AppUtil instead of downloading it in the WebView.
		 */
		@JavascriptInterface
		public void download(String downUrl) {
			LogUtil.e(getTag(), "下载地址为" + downUrl);
			AppUtil.openUrl(WebActivity.this, downUrl);
		}

		/**
		 * Expects JSON with "code", "msg" and "data"; code 1 means "data" holds the user JSON, and
		 * any other code shows msg as a toast.
		 */
		@JavascriptInterface
		public void login(String json) {
			// 需要用第三方登录回调返回的数据
			LogUtil.e(TAG, "第三方登录返回的字符串：" + json);
			try {
				try {
					JSONObject jsonObj = new JSONObject(json);
					int code = jsonObj.getInt("code");
					String msg = jsonObj.getString("msg");
					String data = jsonObj.getString("data");
					if (code == 1) {
						try {
							handleLoginJson(data);
						} catch (Exception e) {
							e.printStackTrace();
							// Retries once with the same data if the first attempt threw.
							handleLoginJson(data);
						}
					} else {
						// 失败
						showShortToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e(getTag(), e.getMessage().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void payResult(final boolean isSuccessful, final String msg,
				final String data) {
			// Bridge methods run off the main thread, so the callback and finish are moved onto
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(TAG, "payResult" + data);
					LogUtil.e(TAG, "msg" + msg);
					LogUtil.e(TAG, "isSuccessful" + isSuccessful);
					// JS的支付回调
					if (payResultCallback != null) {
						LogUtil.e(TAG, "支付结果回传");
						payResultCallback.onPayResult(isSuccessful, msg, data);
					}
					// 任何时候都会关闭掉Activity对象
					WebActivity.this.finish();
				}
			});

		}

		@JavascriptInterface
		public String requestToken() {
			// Returns an empty string when no user was logged in at construction.
			String token = "";
			if (currentUser != null) {
				token = currentUser.getToken();
			}

			// 非登录状态情况下，返回空字符串
			return token;
		}

		@JavascriptInterface
		public String getGameId() {

			// Exposes HttpUtil.appId to the page.
			return HttpUtil.appId;
		}

	}

	@Override
	public String getAnfanTitle() {
		String title = getIntent().getStringExtra(TITLE);
		// Compared against string resources: the user-agreement title hides the back-to-game
		// control, and the recommend title is replaced by an empty title.
		if (getString("user_agreement_title").equals(title)) {
			setAnfanBackGameVisibility(false);
		} else if (getString("user_recommend").equals(title)) {
			title = "";
		}
		return title;
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.e(getTag(), "onResume");
	}

	protected void showUploadChooser() {

		if (!sdcardMounted) {
			ToastUtil.showToast(this, "SDcard_no_exit");
			return;
		}
		// A fresh name per chooser, for example downloadDir/1700000000000.jpg, so earlier captures
		// are not overwritten.
		imagePath = StorageUtil.downloadDir.getPath() + "/"
				+ System.currentTimeMillis() + ".jpg";
		String[] items = {
				ZenvoNoPaySdk.getStringByName("af_open_camera"),
				ZenvoNoPaySdk.getStringByName("af_select_gallery") };
		alertDialog = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(ZenvoNoPaySdk.getStringByName("af_upload_pic"))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							openCamera();
							break;
						case 1:
							openGallery();
							break;
						}
					}
				}).create();
		// Dismissing without a choice answers the pending callbacks with null so the WebView can
		// open a chooser again.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.e(TAG, "onDismiss");
				if (uploadMessage != null)
					uploadMessage.onReceiveValue(null);
				if (uploadMessageArray != null) {
					uploadMessageArray.onReceiveValue(null);
				}
			}
		});
		// The dialog is only shown while the activity can still host it.
		if (activityIsAvailable())
			alertDialog.show();
	}

	private void openCamera() {
		// The dismiss listener is removed so that closing the dialog after a choice does not
		// cancel the upload with null.
		alertDialog.setOnDismissListener(null);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final File file = new File(imagePath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		// The camera writes its full image to imagePath, and onActivityResult reads it back from
		// there with request code 2.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 2);
	}

	private void insertCapturedImage() {
		ContentValues values = new ContentValues();
		// Registers the captured file's path and MIME type in the shared image store.
		values.put(MediaStore.Images.ImageColumns.DATA, this.imagePath);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
		WebActivity.this
				.getActivity()
				.getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void openGallery() {
		alertDialog.setOnDismissListener(null);
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 3 marks a gallery pick in onActivityResult.
		startActivityForResult(i, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing to deliver when no upload is pending, for example after the dismiss listener
		// already answered with null.
		if (uploadMessage == null && uploadMessageArray == null)
			return;
		Uri uri = null;
		Bitmap bitmap = null;
		if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
			insertCapturedImage();
			File file = new File(imagePath);
			if (file.exists()) {
				uri = Uri.fromFile(file);
				getActivity().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				LogUtil.e(getTag(), "result1:" + uri);
				LogUtil.e(getTag(), "path1:" + imagePath);
				// The capture is decoded and then re-saved below to the same imagePath.
				bitmap = getBitmapFromUri(uri, this);
			}
		} else if (requestCode == 3 && resultCode == getActivity().RESULT_OK) {
			if (data != null)
				uri = data.getData();
			LogUtil.e(getTag(), "result2:" + uri);
			bitmap = getBitmapFromUri(uri, this);
		}

		// A decoded image is re-saved to imagePath and its file URI is delivered once saving
		// finishes. A canceled or failed pick delivers uri, which may be null, and the page reads
		// that as a cancel.
		if (bitmap != null) {
			ImageUtil.saveBitmap(this, imagePath, bitmap,
					new ImageUtil.OnSaveListener() {
						@Override
						public void onFinish() {
							Uri result = Uri.fromFile(new File(imagePath));
							LogUtil.e(getTag(), "result::" + result);
							deliverUploadResult(result);
						}
					});
		} else {
			deliverUploadResult(uri);
		}
	}

	private void deliverUploadResult(Uri uri) {
		// Only one callback is answered and then cleared; a null uri becomes a null array for the
		// multi-file callback.
		if (uploadMessage != null) {
			LogUtil.e(getTag(), "mUploadMessage:" + uploadMessage);
			uploadMessage.onReceiveValue(uri);
			uploadMessage = null;
		} else if (uploadMessageArray != null) {
			LogUtil.e(getTag(), "mUploadMessage_2:" + uploadMessageArray);
			Uri[] uriArray = null;
			if (uri != null) {
				uriArray = new Uri[] { uri };
			}
			uploadMessageArray.onReceiveValue(uriArray);
			uploadMessageArray = null;
		}
	}

	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		Bitmap resultBitmap = null;
		try {
			// Returns null when the URI is null or cannot be decoded, because every exception is
			// caught here.
			resultBitmap = MediaStore.Images.Media.getBitmap(
					context.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultBitmap;
	}

	// 前往充值
	public void go_charge() {
		// Reached by name through GO_FUNCTION, after this activity has already been told to
		// finish.
		Navigator.openRecharge(this);
	}

	// 前往消息
	public void go_message() {
		Navigator.openMessages(this);
	}

	// 前往优惠券
	public void go_coupon() {
		Navigator.openCards(this);
	}

	// 前往礼包
	public void go_gift() {
		Navigator.openGiftBags(this);

	}

	// 结束
	public void go_finish() {
		// Ends the whole app process, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
