package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.commonapi.util.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.pay.utils.WebViewHelper;

import java.lang.reflect.Method;

public class MessageDetailsActivity extends BaseActivity{
	public static final String TAG = MessageDetailsActivity.class.getSimpleName();

	/**
	 * Assigned only in onCreateView; onCreate, initWebView and onBackPressed all dereference it.
	 */
	WebView webView;
	private ProgressBar progressBar;
	public TextView contentTitleView;

	/**
	 * 用于接收从js端传回来的方法
	 *
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		// Only messages with what 0xff are acted on, and shouldOverrideUrlLoading posts these with
		// a method name in obj; any other code is ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0xff:
					callMethodFromMessage(msg);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 关闭页面后通过反射调用本类中声明的同名无参方法
	 *
	 * @param msg
	 */
	protected void callMethodFromMessage(Message msg) {
		try {
			// The page is finished before the lookup, so it closes even when no matching method
			// exists; lookup and invocation failures are caught and only printed.
			finish();
			String methodName = (String) msg.obj;
			// getDeclaredMethod sees only methods declared on the runtime class itself, so on a
			// subclass instance, methods inherited from this class are not found.
			Method method = this.getClass().getDeclaredMethod(methodName);
			method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提供JavaScript调用Java的方法
	 */
	public interface JSCallJavaInterface {
       
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
		// Both loaders get the same WebView, which is assigned only in onCreateView, so that must
		// have run by this point.
		WebViewHelper.loadUrlFromIntent(this, webView);
		WebViewHelper.loadHtmlFromIntent(this, webView);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public View onCreateView() {
		View view = inflateViewByXML("activity_message_details");
		progressBar = (ProgressBar) findViewByName(view, "progressBar_top");
		
		webView = (WebView) findViewByName(view, "webView");
		contentTitleView = (TextView) findViewByName(view, "tv_content_title");
		contentTitleView.setText(getIntent().getStringExtra("content_title"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setLoadWithOverviewMode(true);
		//设置DOM storage API 是否可用
		webView.getSettings().setDomStorageEnabled(true);
		//webView 设置UA
		String ua = webView.getSettings().getUserAgentString();
		// The result is the default agent, a slash, then the marker text with
		// PhoneUtil.versionName appended directly, with no separator between them.
		webView.getSettings().setUserAgentString(ua + "/" + "zenvono_mobile_android_sdk" + PhoneUtil.versionName);
		// A subclass may return null here, and then the page gets no window.sdk object.
		if (createJsInterface() != null) {
			webView.addJavascriptInterface(createJsInterface(), "sdk");
		}
		initWebView();
		return view;
	}

	private void initWebView() {
		// This runs after onCreateView set LOAD_DEFAULT, so the mode in effect is no-cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.e(TAG, "\u5f53\u524d\u52a0\u8f7d\u8fdb\u5ea6:"+newProgress);
				// At 100 the bar is hidden; any lower value re-shows it if hidden and sets it, so
				// 40 shows the bar at 40.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			// The message is shown as a toast, and returning false leaves the alert to the
			// WebView's default handling as well.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				ToastUtil.showToast(MessageDetailsActivity.this, message);
				return false;
			}
		});
		// Set web view client
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				LogUtil.e(TAG, "\u52a0\u8f7d\u7684url----\u300b\u300b" + url);
				if (url.startsWith("zy://")) {
					// 拦截处理
					progressBar.setVisibility(View.GONE);
					String methodName = url.substring(url.lastIndexOf("/") + 1);
					Message msg = Message.obtain();
					msg.obj = methodName;
					msg.what = 0xff;
					handler.sendMessage(msg);
				} else if (url.startsWith("mqqwpa://")) {
					// This scheme goes to the system as a view intent instead of loading in the
					// WebView.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else {
					// Every other URL is loaded into this same WebView.
					view.loadUrl(url);
					result = false;
				}
				return result;
			};

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				LogUtil.e(TAG, "\u9875\u9762\u52a0\u8f7d\u5931\u8d25");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.e(TAG, "\u9875\u9762\u52a0\u8f7d\u5b8c\u6210");

				// Hiding is delayed 500 ms, even though the chrome client may already have hidden
				// the bar at 100 percent.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				}, 500);

				onPageLoaded(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.e(TAG, "\u9875\u9762\u52a0\u8f7d\u5f00\u59cb:" + url);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back steps through web history first and leaves the activity only when there is none or
		// the WebView is not visible.
		if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Hook for subclasses, called after each finished page load with the same view and URL.
	 */
	protected void onPageLoaded(WebView webView, String url) {
		// Do nothing
	}

	/**
	 *
	 * 提供子类使用，可以返回null
	 *
	 * @return
	 */
	public JSCallJavaInterface createJsInterface() {
		return new MyJavaScript();
	}

	/**
	 * 供js调用的接口对象
	 */
	private class MyJavaScript implements JSCallJavaInterface {

		/**
		 * js调用类
		 *
		 * @param params
		 *            参数
		 */
		@JavascriptInterface
		public void call(String params) {

		}

		/**
		 * Page script calls this as sdk.download(url), and the URL is handed to AppUtil.openUrl
		 * with this activity as context.
		 */
		@JavascriptInterface
		public void download(String url) {
			AppUtil.openUrl(MessageDetailsActivity.this, url);
		}
	}

	/**
	 * The title text comes from the string resource named af_mag_detail.
	 */
	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySdk.getStringByName("af_mag_detail");
	}

}
