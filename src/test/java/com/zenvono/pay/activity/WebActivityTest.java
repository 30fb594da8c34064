package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenbenia.runner.TestEnv;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.SdkServer;

/**
 * Web pages: WebActivity loads its url with the player's token as a cookie, titles itself and
 * answers the page's "sdk" JS object; a zy:// address runs the named screen; the customer service
 * screen and every Navigator entry open the right screen with the right address.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void webActivityLoadsTheUrlWithTheTokenCookieAndAnswersTheJsObject() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        String token = ZenvoNoPaySdk.getInstance().getCurrentUser().getToken();
        String url = server.getBaseUrl() + "service";
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "Customer service");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = web.findViewByName("webView");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The cookie for the page's address holds exactly token= followed by the current token.
        assertEquals("token=" + token, CookieManager.getInstance().getCookie(url));
        assertEquals("Customer service", ((TextView) web.findViewByName("anfan_title_tv")).getText().toString());
        // The interface object's class is not known here, so its methods are called by reflection.
        // requestToken must return the current token, and getGameId must return the test app id.
        Object sdk = shadowOf(webView).getJavascriptInterface("sdk");
        assertEquals(token, sdk.getClass().getMethod("requestToken").invoke(sdk));
        assertEquals(TestEnv.APP_ID, sdk.getClass().getMethod("getGameId").invoke(sdk));

        WebActivity gift = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "zy://sdk/go_gift")).setup().get();
        assertEquals(GameGiftBagActivity.class.getName(),
                shadowOf(gift).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gift.isFinishing());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowserNotInThePage() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", server.getBaseUrl() + "service")).setup().get();
        WebView webView = web.findViewByName("webView");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A return of false leaves a link on the stub server's own host to the WebView. A return
        // of true means the client handled the link by starting an ACTION_VIEW intent for the
        // other site.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.getBaseUrl() + "pay/page?order_id=1"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());
    }

    @Test
    public void customerServiceAndNavigatorOpenTheRightScreensAndAddresses() throws Exception {
        SdkServer server = TestEnv.server();
        Activity game = TestEnv.startLoggedIn();
        ShadowActivity shadow = shadowOf(game);
        // The customer service reply address carries this token URI-encoded.
        String token = ZenvoNoPaySdk.getInstance().getCurrentUser().getUserToken();

        KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class).setup().get();
        kefu.findViewByName("fl_ss").performClick();
        Intent online = shadowOf(kefu).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("https://pay.sdk-vendor.example/service/reply?token=" + Uri.encode(token),
                online.getStringExtra("url"));
        // The second entry starts an intent aimed at a fixed chat app package with its own URI
        // scheme.
        kefu.findViewByName("fl_rg").performClick();
        Intent messenger = shadowOf(kefu).getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("fb-messenger", messenger.getData().getScheme());

        // Navigator starts screens from the given activity, so each started intent is read from
        // the game's shadow in call order.
        Navigator.openCustomerService(game);
        Intent service = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "service", service.getStringExtra("url"));
        assertEquals("Customer service", service.getStringExtra("title"));

        Navigator.openCompanyInfo(game);
        Intent company = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "protocol", company.getStringExtra("url"));
        // The company page is opened with finish_one set to true.
        assertTrue(company.getBooleanExtra("finish_one", false));

        Navigator.openMessages(game);
        assertEquals(MessageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Navigator.openCards(game);
        assertEquals(CardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Navigator.openGiftBags(game);
        assertEquals(GameGiftBagActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        Navigator.openRecharge(game);
        assertEquals(RechargeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The phone and email binding screens are both started for a result, with the same request
        // code 155.
        Navigator.openBindPhone(game);
        ShadowActivity.IntentForResult phone = shadow.getNextStartedActivityForResult();
        assertEquals(BoundPhoneActivity.class.getName(), phone.intent.getComponent().getClassName());
        assertEquals(155, phone.requestCode);
        Navigator.openBindEmail(game);
        ShadowActivity.IntentForResult email = shadow.getNextStartedActivityForResult();
        assertEquals(BindEmailActivity.class.getName(), email.intent.getComponent().getClassName());
        assertEquals(155, email.requestCode);
    }
}
