/*
 * setUp gives every test a launcher whose login and ads answer have arrived, and puts a recording
 * proxy in front of the game's listener. tearDown puts the listener back and resets the switches
 * tests flip on the server, the billing class and the package manager. A typical test asks the SDK
 * to pay, waits with next for the screen it starts, builds that screen from the intent, and drives
 * its views by resource name. Results come from the events list, the server replacement's private
 * maps (read by reflection), or its order status and balances.
 */
package com.fenbenia.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.unity3d.player.UnityPlayer;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.dialog.CouponDialog;
import com.zenvono.pay.dialog.NoAmountDialog;
import com.zenvono.pay.dialog.PayMethodDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.SdkServer;

/**
 * The payment jobs as the game calls them: role report, order, the pay screen with its web and
 * Google Play methods, the screenless in-app purchase. The game's listener stays in place (its
 * onPaySuccess turns ads off); a recording proxy in front of it notes the pay callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Holds the recorded pay callbacks, such as onPaySuccess plus the order id. A
     * CopyOnWriteArrayList can be added to from a callback while a waiting check iterates it,
     * without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private SdkServer server;
    private Activity launcher;
    /**
     * The game's own listener, kept so the proxy can forward to it and tearDown can put it back.
     */
    private ZenvoNoSDKListener game;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        launcher = startLoggedIn();
        game = ZenvoNoPaySdk.getInstance().getSdkListener();
        ZenvoNoPaySdk.getInstance().setSdkListener((ZenvoNoSDKListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {ZenvoNoSDKListener.class}, (proxy, m, args) -> {
                    // Only calls whose name starts with onPay are recorded, with the first
                    // argument after a colon. A call with no arguments is recorded by name alone,
                    // and a null first argument is written as null, as in onPayFailure:null. Every
                    // call, recorded or not, then goes on to the game's listener.
                    if (m.getName().startsWith("onPay")) {
                        events.add(m.getName() + (args == null ? "" : ":" + args[0]));
                    }
                    return m.invoke(game, args);
                }));
        // Ads are switched on first, so adsOff can only pass after a payment turns them off.
        ZenvoNoSDK.makeADshow(true);
    }

    @After
    public void tearDown() {
        // Each switch a test may flip is reset here, whether or not the test flipped it.
        ZenvoNoPaySdk.getInstance().setSdkListener(game);
        PlayBillingStandIn.setPaidForTest(false);
        server.setIapEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
    }

    /**
     * The launcher with its login finished (startLoggedIn returns at once when a user of an earlier
     * test is still logged in) and the ads answer that follows a login (RequestADListener) in.
     */
    public static Activity startLoggedIn() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("SDKListener").stream()
                .anyMatch(l -> l.msg.equals("onLoginSuccess"))));
        // This wait needs a RequestADListener line other than beginOnNetWork, that is, one logged
        // after the ads request began.
        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("RequestADListener").stream()
                .anyMatch(l -> !l.msg.startsWith("beginOnNetWork"))));
        return launcher;
    }

    /** A newly registered user (no role, no orders) becomes the current user. */
    public static UserInfo newUser() throws Exception {
        final String[] data = new String[1];
        // nanoTime modulo 10000000 gives at most seven digits, so each call registers a new name
        // such as p1234567.
        AccountApi.getInstance().register(RuntimeEnvironment.getApplication(), "p" + System.nanoTime() % 10000000,
                "secret12", new ResponseCallback(RuntimeEnvironment.getApplication()) {
                    public void beginOnNetWork() {
                    }

                    public void onResult(int code, String d) {
                        data[0] = d;
                    }

                    public void failedOnError(int code, String error) {
                        data[0] = error;
                    }
                });
        assertTrue(TestEnv.await(() -> data[0] != null));
        UserInfo user = UserInfo.fromJson(data[0]);
        // Making this the current user means later pays and role reports in the test use the new
        // account.
        ZenvoNoPaySdk.getInstance().setCurrentUser(user);
        return user;
    }

    /** A private field of an object (the server replacement keeps no accessor for these). */
    public static Object field(Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private Object serverOrder(String orderId) throws Exception {
        // Looks up the server's order record by id in its ordersById map; the record's own fields
        // are then read with field as well.
        return ((Map<?, ?>) field(server, "ordersById")).get(orderId);
    }

    /** Waits for the screen the activity opens next. */
    public static Intent next(Activity activity, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        // Each poll consumes one start request, so requests for other screens that come before the
        // wanted one are dropped.
        assertTrue("no " + screen.getSimpleName(), TestEnv.await(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        }));
        return next[0];
    }

    static String orderId(Intent payScreen) throws Exception {
        // The pay screen's intent carries the server's order answer as a JSON string under
        // orderResponse, and order_id is the server's id for the order.
        return new JSONObject(payScreen.getStringExtra("orderResponse")).getString("order_id");
    }

    private Intent pay(OrderInfo order, String notifyUrl, Class<?> screen) throws Exception {
        ZenvoNoSDK.pay(launcher, order, notifyUrl);
        return next(launcher, screen);
    }

    private static OrderInfo product(String productId) {
        // Only the product id and the CP order id (cp- plus the product id) are set; in the tests
        // below, a product id sends the payment down the in-app path.
        OrderInfo order = new OrderInfo(null, null, null, "cp-" + productId);
        order.setProductId(productId);
        return order;
    }

    private static <T extends View> T view(Activity activity, String name) {
        // Resolves the view by resource name through BaseActivity; the generic return type lets
        // callers assign it without a cast.
        return ((BaseActivity) activity).findViewByName(name);
    }

    private boolean adsOff() {
        // Ads count as off when the SDK flag is false and the last message sent through
        // UnityPlayer has false as its third element.
        return !ZenvoNoSDK.isADshow(launcher) && UnityPlayer.messages.size() > 0
                && "false".equals(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
    }

    @Test
    public void roleReportCachesTheRoleAndUpgradeResendsItsLevel() throws Exception {
        UserInfo user = newUser();
        Object account = ((Map<?, ?>) field(server, "accountsByName")).get(user.getUsername());
        // With no role yet, the upgrade sends nothing: after the main looper runs, the user still
        // has no role and the server's roleLevel is still empty.
        ZenvoNoSDK.roleUpgrade(launcher, 9, "S1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(user.getRoleInfo());
        assertEquals("nothing sent before a role exists", "", field(account, "roleLevel"));

        ZenvoNoSDK.setRoleData(launcher, "r-7", "Hero", 3, "s1", "Server 1");
        assertTrue(TestEnv.await(() -> user.getRoleInfo() != null));
        assertEquals("r-7", field(account, "roleId"));
        // The upgrade changes only the level. The role name and zone id from setRoleData stay,
        // even though this call passes a different server name.
        ZenvoNoSDK.roleUpgrade(launcher, 30, "Server 1");
        assertTrue(TestEnv.await(() -> user.getRoleInfo().roleLevel == 30));
        assertEquals("Hero", user.getRoleInfo().roleName);
        assertEquals("30", field(account, "roleLevel"));
        assertEquals("s1", field(account, "zoneId"));
    }

    @Test
    public void payCreatesTheOrderAndOpensThePayScreenWithTheServersMethods() throws Exception {
        newUser();
        ZenvoNoSDK.setRoleData(launcher, "r-1", "Hero", 1, "s1", "Server 1");
        assertTrue(TestEnv.await(() -> ZenvoNoPaySdk.getInstance().getCurrentUser().getRoleInfo() != null));
        Intent intent = pay(new OrderInfo("Gems", "6.00", "60 gems", "cp-1"), "http://game/notify", GamePayActivity.class);

        // The server keeps the notify URL because this user has a role; the next test shows the
        // URL dropped when there is none.
        assertEquals("http://game/notify", field(serverOrder(orderId(intent)), "notifyUrl"));
        // The server offers a single method here, mycard, and the screen selects it at index 0.
        assertEquals(1, GamePayActivity.payMethodMap.size());
        assertEquals("mycard", GamePayActivity.selectedPayMethod.getType());
        assertEquals(0, GamePayActivity.selectedPayIndex);
        // The OrderInfo extra carries the same generated order id as the server's answer.
        assertEquals(orderId(intent), ((OrderInfo) intent.getSerializableExtra("orderInfo")).getGenerateOrderId());
    }

    @Test
    public void notifyUrlGoesOnlyWithARoleAndAUrlAndARefusedOrderReportsFailure() throws Exception {
        newUser();
        // Without a role the URL is not sent, and a pay call without a URL sends none either, so
        // both orders store an empty notifyUrl.
        Intent noRole = pay(new OrderInfo("Gems", "6.00", "", "cp-2"), "http://game/notify", GamePayActivity.class);
        assertEquals("", field(serverOrder(orderId(noRole)), "notifyUrl"));
        ZenvoNoSDK.setRoleData(launcher, "r-2", "Hero", 1, "s1", "Server 1");
        assertTrue(TestEnv.await(() -> ZenvoNoPaySdk.getInstance().getCurrentUser().getRoleInfo() != null));
        ZenvoNoSDK.pay(launcher, new OrderInfo("Gems", "6.00", "", "cp-3"));
        Intent noUrl = next(launcher, GamePayActivity.class);
        assertEquals("", field(serverOrder(orderId(noUrl)), "notifyUrl"));

        // The server refuses an amount of 0, and the failure reaches the game's listener with a
        // null first argument.
        ZenvoNoSDK.pay(launcher, new OrderInfo("Gems", "0", "", "cp-4"));
        assertTrue(TestEnv.await(() -> events.contains("onPayFailure:null")));
    }

    @Test
    public void anInAppProductOpensTheScreenlessPurchaseWithGooglePlayFirst() throws Exception {
        server.addProduct("gems_60", "60 gems", "", "1.99");
        Intent intent = pay(product("gems_60"), "", GamePayNoScreenActivity.class);
        // A product id opens GamePayNoScreenActivity with order_siap set and iap selected, while
        // mycard is still among the methods.
        assertTrue(intent.getBooleanExtra("order_siap", false));
        assertEquals("iap", GamePayActivity.selectedPayMethod.getType());
        assertTrue(GamePayActivity.payMethodMap.containsKey("mycard"));

        // With in-app purchase switched off on the server, the same product opens the pay screen
        // instead, and iap is not among its methods.
        server.setIapEnabled(false);
        pay(product("gems_60"), "", GamePayActivity.class);
        assertFalse(GamePayActivity.payMethodMap.containsKey("iap"));
    }

    @Test
    public void webPaymentReachesOnPaySuccessAndTurnsAdsOff() throws Exception {
        Intent intent = pay(new OrderInfo("Gems", "6.00", "60 gems", "cp-5"), "", GamePayActivity.class);
        String orderId = orderId(intent);
        GamePayActivity screen = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
        assertTrue(((TextView) view(screen, "tv_goods_name")).getText().toString().endsWith("Gems"));
        ViewGroup methods = view(screen, "ll_pay");
        // The iap method view exists in the list but is hidden for this order.
        assertEquals(View.GONE, methods.findViewWithTag("iap").getVisibility());
        methods.findViewWithTag("mycard").performClick();
        // Clicking a method stores its position among ll_pay's children as selectedPayIndex.
        assertEquals(methods.indexOfChild(methods.findViewWithTag("mycard")), GamePayActivity.selectedPayIndex);
        ((View) view(screen, "bt_pay")).performClick();
        Intent web = next(screen, WebActivity.class);
        assertTrue(web.getStringExtra("url").contains(orderId));
        // The pay screen finishes once the web page opens.
        assertTrue(screen.isFinishing());

        // The server marks the order paid before the page reports success.
        server.completePayment(orderId);
        payResult(web, true);
        assertTrue(events.contains("onPaySuccess:" + orderId));
        assertTrue(adsOff());
    }

    @Test
    public void webFailureAndBackReachOnPayFailureAndOnPayCancel() throws Exception {
        Intent intent = pay(new OrderInfo("Gems", "6.00", "", "cp-6"), "", GamePayActivity.class);
        GamePayActivity screen = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
        ((View) view(screen, "bt_pay")).performClick();
        // A declined result from the page reaches onPayFailure with the order id.
        payResult(next(screen, WebActivity.class), false);
        assertTrue(events.contains("onPayFailure:" + orderId(intent)));

        // A second screen built from the same intent is closed with back, which reports
        // onPayCancel.
        GamePayActivity again = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
        again.onBackPressed();
        assertTrue(events.contains("onPayCancel"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePicksTheMethodInPayMethodDialog() throws Exception {
        Intent intent = pay(new OrderInfo("Gems", "6.00", "", "cp-8"), "", GamePayActivity.class);
        GamePayActivity screen = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
        TextView button = view(screen, "bt_pay");
        // In landscape the pay button reads Next and opens PayMethodDialog, whose own btn_pay goes
        // on to the web page.
        assertEquals("Next", button.getText().toString());
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayMethodDialog && dialog.isShowing());
        dialog.findViewById(id("btn_pay")).performClick();
        assertTrue(next(screen, WebActivity.class).getStringExtra("url").contains(orderId(intent)));
    }

    public static int id(String name) {
        // getIdentifier returns 0 when the app has no id with that name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The web page's script calls window.sdk.payResult. */
    private static void payResult(Intent web, boolean paid) throws Exception {
        // The page registers a JavaScript interface named sdk on its WebView. The test calls that
        // interface's payResult by reflection, as the page script would, passing declined as the
        // reason on failure; setAccessible lets the call through even when the class or method is
        // not public.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        Object sdk = shadowOf((android.webkit.WebView) view(page, "webView")).getJavascriptInterface("sdk");
        Method payResult = sdk.getClass().getDeclaredMethod("payResult", boolean.class, String.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(sdk, paid, paid ? "" : "declined", "");
        assertTrue(page.isFinishing());
    }

    private GamePayActivity payScreen(String amount, String cpOrderId) throws Exception {
        // These orders carry no notify URL.
        Intent intent = pay(new OrderInfo("Gems", amount, "", cpOrderId), "", GamePayActivity.class);
        return Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
    }

    @Test
    public void theTickedCouponComesOffWhatTheServerChargesAndIsUsedUp() throws Exception {
        UserInfo user = newUser();
        server.addCard(user.getUsername(), "Spring coupon", 1, 1.5, "", "", 0, 0);
        GamePayActivity screen = payScreen("7.25", "cp-7");
        TextView toPay = view(screen, "tv_pay_amount");
        // Ticking the box takes the 1.50 coupon off 7.25, so the screen should then show 5.75.
        assertEquals("To pay: $7.25", toPay.getText().toString());
        assertEquals("Spring coupon", ((TextView) view(screen, "tv_ticket")).getText().toString());
        ((CheckBox) view(screen, "af_cb_ticket")).setChecked(true);
        assertEquals("To pay: $5.75", toPay.getText().toString());
        ((View) view(screen, "iv_select_ticket")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CouponDialog && dialog.isShowing());
        ListView list = dialog.findViewById(id("lv_coupon"));
        View row = list.getAdapter().getView(0, null, list);
        // The coupon list row shows the deduction as -$1.50.
        assertEquals("-$1.50", ((TextView) row.findViewById(id("tv_coupon_deduction"))).getText().toString());

        ((View) view(screen, "bt_pay")).performClick();
        String url = next(screen, WebActivity.class).getStringExtra("url");
        // The web page is fetched from the server and must show 5.75, which proves the server
        // applied the coupon as well.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<p>5.75</p>"));
        }
        // Once the order is paid, the next order's answer holds no coupons, so the single coupon
        // was used up.
        server.completePayment(orderId(screen.getIntent()));
        GamePayActivity next = payScreen("7.25", "cp-9");
        assertEquals(0, new JSONObject(next.getIntent().getStringExtra("orderResponse")).getJSONArray("coupons").length());
    }

    @Test
    public void aCouponTickedAndUntickedAgainIsNotTakenOff() throws Exception {
        UserInfo user = newUser();
        server.addCard(user.getUsername(), "Spring coupon", 1, 1.5, "", "", 0, 0);
        GamePayActivity screen = payScreen("7.25", "cp-12");
        ((CheckBox) view(screen, "af_cb_ticket")).setChecked(true);
        ((CheckBox) view(screen, "af_cb_ticket")).setChecked(false);
        ((View) view(screen, "bt_pay")).performClick();
        // A coupon ticked and then unticked leaves the full 7.25 on the server's page.
        String url = next(screen, WebActivity.class).getStringExtra("url");
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<p>7.25</p>"));
        }
    }

    /** The current user's balance goes up by lbNum on the server. */
    private void recharge(int lbNum) throws Exception {
        boolean[] charged = new boolean[1];
        // The first argument is passed as 0. Only reply code 1 sets the flag; any other code or an
        // error leaves it false, and the wait fails.
        PayOrderApi.getInstance().recharge(launcher, 0, lbNum, new ResponseCallback(launcher) {
            public void beginOnNetWork() {
            }

            public void onResult(int code, String data) {
                charged[0] = code == 1;
            }

            public void failedOnError(int code, String error) {
            }
        });
        assertTrue(TestEnv.await(() -> charged[0]));
    }

    @Test
    public void aTickedBalanceThatCoversTheOrderPaysItOnTheServer() throws Exception {
        UserInfo user = newUser();
        // Recharging 30 and paying 7.25 from the balance should leave 30 - 7.25 = 22.75 on the
        // server, with nothing left to pay on screen.
        recharge(30);
        GamePayActivity screen = payScreen("7.25", "cp-10");
        ((CheckBox) view(screen, "cb_amount")).setChecked(true);
        assertEquals("To pay: $0.00", ((TextView) view(screen, "tv_pay_amount")).getText().toString());
        ((View) view(screen, "bt_pay")).performClick();
        // After the balance pays, the screen's latest dialog is a NoAmountDialog.
        assertTrue(TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof NoAmountDialog));
        assertEquals(22.75, server.balanceOf(user.getUsername()), 0.001);
    }

    @Test
    public void aTickedCouponAndBalanceBothReachTheServerAndTheBalancePaysWhatTheCouponLeaves() throws Exception {
        UserInfo user = newUser();
        server.addCard(user.getUsername(), "Spring coupon", 1, 1.5, "", "", 0, 0);
        recharge(30);
        GamePayActivity screen = payScreen("7.25", "cp-11");
        ((CheckBox) view(screen, "af_cb_ticket")).setChecked(true);
        ((CheckBox) view(screen, "cb_amount")).setChecked(true);
        assertEquals("To pay: $0.00", ((TextView) view(screen, "tv_pay_amount")).getText().toString());
        ((View) view(screen, "bt_pay")).performClick();
        assertTrue(TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof NoAmountDialog));
        // The coupon takes 1.50 off 7.25, the balance pays the remaining 5.75, and 30 - 5.75
        // leaves 24.25.
        assertEquals(24.25, server.balanceOf(user.getUsername()), 0.001);
    }

    private void installGooglePlay() {
        // These tests make Google Play present by installing a com.android.vending package in the
        // shadow package manager; tearDown removes it.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
    }

    @Test
    public void screenlessPurchaseEndsCancelledWhenUnpaidAndVerifiedWhenPaid() throws Exception {
        installGooglePlay();
        server.addProduct("remove_ad_pack", "No ads", "", "2.99");
        Intent intent = pay(product("remove_ad_pack"), "", GamePayNoScreenActivity.class);
        Activity screen = Robolectric.buildActivity(GamePayNoScreenActivity.class, intent).setup().get();
        // With the billing class not set to paid, the purchase ends in onPayCancel, the screen
        // finishes, and the server's order stays at status 0.
        assertTrue(TestEnv.await(() -> events.contains("onPayCancel")));
        assertTrue(screen.isFinishing());
        assertEquals(0, server.orderStatus(orderId(intent)));

        // With setPaidForTest(true), a new order is paid and verified to status 1 on the server,
        // and ads turn off.
        PlayBillingStandIn.setPaidForTest(true);
        intent = pay(product("remove_ad_pack"), "", GamePayNoScreenActivity.class);
        screen = Robolectric.buildActivity(GamePayNoScreenActivity.class, intent).setup().get();
        String orderId = orderId(intent);
        assertTrue(TestEnv.await(() -> events.contains("onPaySuccess:" + orderId)));
        assertEquals(1, server.orderStatus(orderId));
        assertTrue(adsOff());
    }

    @Test
    public void payScreensGoogleMethodBuysThroughPlayAndVerifiesWithTheServer() throws Exception {
        installGooglePlay();
        server.addProduct("gems_120", "120 gems", "", "3.99");
        // The pay screen shows Google Play when the server's methods hold it (the in-app order's)
        Intent intent = new Intent(launcher, GamePayActivity.class)
                .putExtras(pay(product("gems_120"), "", GamePayNoScreenActivity.class));
        // The extras of the in-app order's screenless intent are copied onto a GamePayActivity
        // intent, so the pay screen opens with the server's methods for that order, Google Play
        // among them.
        GamePayActivity screen = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
        // Work queued on the main thread is run before the pay button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) view(screen, "bt_pay")).performClick();
        assertTrue(TestEnv.await(() -> events.contains("onPayCancel")));

        PlayBillingStandIn.setPaidForTest(true);
        // A new screen built from the same intent pays the same order again, now with the billing
        // class set to paid.
        screen = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) view(screen, "bt_pay")).performClick();
        String orderId = orderId(intent);
        assertTrue(TestEnv.await(() -> events.contains("onPaySuccess:" + orderId)));
        assertEquals(1, server.orderStatus(orderId));
    }
}
