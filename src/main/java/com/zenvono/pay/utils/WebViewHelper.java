package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.WebActivity;

import java.lang.reflect.Method;

public class WebViewHelper {

    public static void loadUrlFromIntent(Activity activity, WebView webView) {
        String url = activity.getIntent().getStringExtra("url");
        LogUtil.e(WebActivity.TAG, "url=====>" + url);
        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                if (ZenvoNoPaySdk.getInstance().isNormalUser()) {
                    syncCookies(activity, url);  //同步登录token到cookie
                }
                webView.loadUrl(url);
            } else if (url.startsWith("zy://")) {
                // zy://.../方法名: 反射调用activity的同名无参方法
                String methodStr = url.substring(url.lastIndexOf("/") + 1);
                try {
                    Method m = activity.getClass().getMethod(methodStr);
                    m.invoke(activity);
                    activity.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.e(WebActivity.TAG, String.valueOf(ex.getMessage()));
                    activity.finish();
                }
            }
        }
    }

    public static void loadHtmlFromIntent(Activity activity, WebView webView) {

        String html = activity.getIntent().getStringExtra("html");  //h5内容
        LogUtil.e(WebActivity.TAG, "html=====>" + html);
        if (!TextUtils.isEmpty(html)) {

            // With a null base URL, relative links in the HTML have nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        }

    }

    public static void syncCookies(Context context, String url) {

        if (ZenvoNoPaySdk.getInstance().isNormalUser()) { //正常用户

            CookieSyncManager.createInstance(context);

            CookieManager manager = CookieManager.getInstance();

            manager.setAcceptCookie(true);
            // Earlier session cookies are cleared before the token cookie is set. The new cookie
            // has no expiry, so it is itself a session cookie.
            manager.removeSessionCookie();

            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append("token=" + AccountApi.getInstance().getToken()); //用户token

            manager.setCookie(url, sbCookie.toString());
            // createInstance has to come first, because getInstance on CookieSyncManager needs an
            // existing instance; sync then flushes the cookie store.
            CookieSyncManager.getInstance().sync();

        }

    }
}
