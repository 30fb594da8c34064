/*
 * Robolectric tests that start the logged-in launcher, make the game's ad, event, account and push
 * calls through ZenvoNoSDK and related classes, then check what those calls leave behind. The
 * evidence is messages recorded in UnityPlayer.messages, the banner container's children, tokens
 * and events collected by Adjust and FirebaseAnalytics, Facebook and StatisticaUtil log lines in
 * ShadowLog, and the dialogs and notifications Robolectric captures. These records are static and
 * shared between tests, so each test clears the ones it asserts on before acting, and asynchronous
 * results are awaited through TestEnv.await, whose result is asserted true. newDevice gives the
 * next login a different guest, which is how tests control whether that guest is a VIP or has
 * registered yet.
 */
package com.fenbenia.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.unity3d.player.UnityPlayer;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.service.MyFirebaseMessagingService;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.PrefsUtil;
import com.zenvono.pay.utils.NRewardedVideoListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Ads, events and push as the game calls them, from the launcher, against the stand-ins and the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The launcher's banner container (the first child of its root). */
    private static ViewGroup banner(Activity launcher) {
        // The content frame's first child is the launcher's root layout, and that root's first
        // child is the banner container; both casts throw ClassCastException if the layout order
        // changes.
        ViewGroup content = launcher.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Each recorded message is a String array of target object, method and argument, so last[2] is
     * the "true" or "false" sent to the game. get(size() - 1) throws on an empty list, which is
     * why callers wait for a message first.
     */
    private static String lastAdMessage() {
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("SDKAdapter/setADshow", last[0] + "/" + last[1]);
        return last[2];
    }

    /** A player on a new device: the server gives it a guest account of its own. */
    private static void newDevice() {
        TestEnv.freshInstall();
        // System.nanoTime makes every uuid differ, e.g. "device8123456789", so the server has
        // never seen the device and creates a new guest; it is written after TestEnv.freshInstall.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "uuid", "device" + System.nanoTime());
    }

    @Test
    public void adsShowUntilThePlayerHasAPaidOrder() throws Exception {
        newDevice();
        // Cleared before login so the first message that arrives can only come from this login's
        // VIP sync.
        UnityPlayer.messages.clear();
        Activity launcher = TestEnv.startLoggedIn();
        // The login's VIP sync: no paid order, is_vip 0, ads on and the banner in the launcher.
        assertTrue(TestEnv.await(() -> !UnityPlayer.messages.isEmpty()));
        assertEquals("true", lastAdMessage());
        assertTrue(ZenvoNoSDK.isADshow(launcher));
        // The container's first child is the IronSourceBannerLayout; having children of its own
        // shows an ad was loaded into it.
        IronSourceBannerLayout shown = (IronSourceBannerLayout) banner(launcher).getChildAt(0);
        assertTrue(shown.getChildCount() > 0);

        // A one-element array lets the anonymous callback hand the id back, since it can only
        // capture effectively final locals.
        String[] orderId = {null};
        // The cp id also uses nanoTime, so repeated runs never reuse an order id.
        PayOrderApi.getInstance().createOrder(launcher, new OrderInfo("Coins", "30", "300 coins", "cp" + System.nanoTime()),
                new HashMap<String, String>(), new RequestCallback<String>() {
                    public void beginOnNetWork() { }
                    public void succeedOnResult(String result) {
                        try {
                            // The reply must look like {"data":{"order_id":...}}; anything else
                            // becomes an AssertionError carrying the raw reply.
                            orderId[0] = new JSONObject(result).getJSONObject("data").getString("order_id");
                        } catch (Exception e) {
                            throw new AssertionError(result, e);
                        }
                    }
                    // Failures are ignored here; the id stays null, the wait below gives false and
                    // the assertion fails.
                    public void failedOnError(int code, String error) { }
                });
        assertTrue(TestEnv.await(() -> orderId[0] != null));
        // Marks the order paid on the server, which makes this guest report as VIP at the next
        // login.
        assertTrue(TestEnv.server().completePayment(orderId[0]));
        // At the next start the server reports a VIP: ads stay off and no banner is added.
        UnityPlayer.messages.clear();
        Activity next = TestEnv.startLoggedIn();
        assertTrue(TestEnv.await(() -> !UnityPlayer.messages.isEmpty()));
        assertEquals("false", lastAdMessage());
        assertFalse(ZenvoNoSDK.isADshow(next));
        assertTrue(NoticeUtil.isVip(next));
        assertEquals(0, banner(next).getChildCount());
        newDevice(); // later tests get a guest that has paid nothing
    }

    @Test
    public void makeADshowIsTheSwitchIsADshowReadsAndTheLauncherKeepsOneBanner() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        // makeADshow sets the switch that isADshow reads back for the launcher.
        ZenvoNoSDK.makeADshow(true);
        assertTrue(ZenvoNoSDK.isADshow(launcher));
        // Each VIP sync (each login) shows the banner again: it replaces the one shown before.
        ((UnityPlayerActivity) launcher).showBannerAD();
        ((UnityPlayerActivity) launcher).showBannerAD();
        // Two showBannerAD calls still leave one child: the second banner replaced the first.
        assertEquals(1, banner(launcher).getChildCount());
        ZenvoNoSDK.makeADshow(false);
        assertFalse(ZenvoNoSDK.isADshow(launcher));
        // Switching ads off also removes the banner from the container.
        assertEquals(0, banner(launcher).getChildCount());
        // A remove_ad purchase makes the player a VIP (setVip(true)): ads off, the banner goes.
        ZenvoNoSDK.makeADshow(true);
        ((UnityPlayerActivity) launcher).showBannerAD();
        NoticeUtil.setVip(true);
        assertFalse(ZenvoNoSDK.isADshow(launcher));
        assertEquals(0, banner(launcher).getChildCount());
    }

    @Test
    public void adsReachTheStandInAndTheGamesListenersGetTheCallbacks() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        // Every listener below appends to this one list, so a single assertion checks the order of
        // callbacks across all four ad kinds.
        List<String> calls = new ArrayList<String>();
        ZenvoNoSDK.showRewardedVideo(launcher, new Rewarded(calls));
        ZenvoNoSDK.showInterstitial(launcher, new Interstitial(calls));
        ZenvoNoSDK.showOfferwall(launcher, new Offerwall(calls));
        ZenvoNoSDK.showBanner(launcher, banner(launcher), new Banner(calls));
        ZenvoNoSDK.validateIntegration(launcher);
        // "video closed" and "interstitial show failed" are absent, so those callbacks must not
        // fire; the placement name is "rewarded_video" and the offerwall credits 1.
        assertEquals(Arrays.asList("video opened", "rewarded rewarded_video", "closed with rewarded_video",
                "interstitial ready", "interstitial opened", "interstitial shown", "interstitial closed",
                "credited 1", "offerwall closed", "banner loaded"), calls);
        // validateIntegration records the activity's class name, and the most recent entry must be
        // the launcher's.
        assertEquals(UnityPlayerActivity.class.getName(),
                IntegrationHelper.validatedActivities.get(IntegrationHelper.validatedActivities.size() - 1));

        // Without an ad (IronSource given no app key) the failures reach the game.
        calls.clear();
        // With an empty app key each show fails with error code 1; no banner is shown in this
        // half, so no banner failure is expected.
        IronSource.init(launcher, "");
        // The finally restores the key "runner-ads" even if a show throws, so later tests still
        // get ads.
        try {
            ZenvoNoSDK.showRewardedVideo(launcher, new Rewarded(calls));
            ZenvoNoSDK.showInterstitial(launcher, new Interstitial(calls));
            ZenvoNoSDK.showOfferwall(launcher, new Offerwall(calls));
        } finally {
            IronSource.init(launcher, "runner-ads");
        }
        assertEquals(Arrays.asList("video failed 1", "interstitial load failed 1", "offerwall failed 1"), calls);
    }

    @Test
    public void registerPayAndCpEventsReachAnalyticsAndAdjustWithTheirTokens() throws Exception {
        newDevice();
        // trackedTokens and trackedEvents grow in step, so an index found in one list addresses
        // the matching event in the other, as the user_id check below relies on.
        Adjust.trackedTokens.clear();
        Adjust.trackedEvents.clear();
        TestEnv.startLoggedIn();
        // The new device's guest is registered: one-key register (a6) and register (a2).
        UserInfo user = ZenvoNoPaySdk.getInstance().getCurrentUser();
        assertTrue(Adjust.trackedTokens.containsAll(Arrays.asList("tok_a6", "tok_a2")));
        // The register event carries the new guest's id as its user_id callback parameter.
        assertEquals(user.getId(), Adjust.trackedEvents.get(Adjust.trackedTokens.indexOf("tok_a2"))
                .getCallbackParameters().get("user_id"));
        assertTrue(firebaseNames().containsAll(Arrays.asList("a6", "a2")));

        // (The float ball's play-time reports, a9 and a10, may come in between from its timer.)
        // Paying: the first payment also reports first pay (a8), later ones only pay (a3).
        Adjust.trackedTokens.clear();
        FirebaseAnalytics.loggedEvents.clear();
        OrderInfo order = new OrderInfo("Coins", "30", "300 coins", "cp1");
        // The same generated order id is reported twice, yet a8 is counted once and a3 twice.
        order.setGenerateOrderId("o1");
        NoticeUtil.reportPay(order, user);
        NoticeUtil.reportPay(order, user);
        assertEquals(1, Collections.frequency(Adjust.trackedTokens, "tok_a8"));
        assertEquals(2, Collections.frequency(Adjust.trackedTokens, "tok_a3"));
        assertEquals(1, Collections.frequency(firebaseNames(), "a8"));
        assertEquals(2, Collections.frequency(firebaseNames(), "a3"));
        // The latest tracked event holds revenue 30.0, taken from the order price "30"; the delta
        // 0 demands an exact match.
        assertEquals(30.0, Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).getRevenue(), 0);

        // The game's own events go by their key; a key without a token reaches only the analytics.
        Adjust.trackedTokens.clear();
        FirebaseAnalytics.loggedEvents.clear();
        ZenvoNoSDK.CPEvent("c12");
        ZenvoNoSDK.CPEvent("level_up");
        // Timer tokens tok_a9 and tok_a10 are filtered out; what remains shows "c12" maps to
        // tok_c12 and "level_up" sends nothing to Adjust.
        assertEquals(Arrays.asList("tok_c12"), Adjust.trackedTokens.stream().filter(t -> !t.matches("tok_a9|tok_a10"))
                .collect(Collectors.toList()));
        assertTrue(firebaseNames().containsAll(Arrays.asList("c12", "level_up")));
    }

    @Test
    public void theGamesOwnEventsReachTheLoggersWithTheirParameters() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        // Debug mode with APP_EVENTS logging makes the Facebook SDK log a "Created app event" line
        // per event, which ShadowLog captures; debug is switched off again after the two events.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Adjust.trackedEvents.clear();
        FirebaseAnalytics.loggedEvents.clear();
        ShadowLog.clear();
        Map<String, String> levelUp = new HashMap<String, String>();
        levelUp.put("level", "12");
        Map<String, String> bought = new HashMap<String, String>();
        bought.put("item", "sword");
        bought.put("price", "30");
        ZenvoNoSDK.onEvent(launcher, "level_up", levelUp);
        ZenvoNoSDK.onEvent(launcher, "c3", bought);
        FacebookSdk.setIsDebugEnabled(false);

        // (The float ball's play-time reports, a9 and a10, may come in between from its timer.)
        Map<String, Bundle> firebase = new HashMap<String, Bundle>();
        // Keying by name keeps the last event with each name, which is enough because each name is
        // logged once here.
        FirebaseAnalytics.loggedEvents.forEach(e -> firebase.put(e.name, e.params));
        assertEquals("12", firebase.get("level_up").getString("level"));
        assertEquals("sword", firebase.get("c3").getString("item"));
        assertEquals("30", firebase.get("c3").getString("price"));
        List<String> facebook = ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Created app event"))
                .map(l -> l.msg).collect(Collectors.toList());
        // Log order follows call order: index 0 is level_up and index 1 is c3.
        assertTrue(facebook.get(0).contains("\"level\":\"12\"") && facebook.get(1).contains("\"item\":\"sword\""));
        // Only "c3" has an Adjust token (adjustevent.json); it carries the map as callback parameters.
        List<AdjustEvent> adjust = Adjust.trackedEvents.stream().filter(e -> !e.getEventToken().matches("tok_a9|tok_a10"))
                .collect(Collectors.toList());
        assertEquals(1, adjust.size());
        assertEquals("tok_c3", adjust.get(0).getEventToken());
        // The whole parameter map, both item and price, becomes the Adjust callback parameters
        // unchanged.
        assertEquals(bought, adjust.get(0).getCallbackParameters());
    }

    /**
     * Names stay in logged order with duplicates kept, so Collections.frequency can count repeated
     * events.
     */
    private static List<String> firebaseNames() {
        List<String> names = new ArrayList<String>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.loggedEvents) {
            names.add(event.name);
        }
        return names;
    }

    @Test
    public void thePushTokenGoesToTheServerAndAMessageOpensTheGame() throws Exception {
        // Cleared so only log lines from this login can satisfy the wait below.
        ShadowLog.clear();
        TestEnv.startLoggedIn();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The upload is proven by a StatisticaUtil "getFirePushKey ---succeed" line that contains
        // this exact token.
        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("StatisticaUtil").stream()
                .anyMatch(l -> l.msg.startsWith("getFirePushKey ---succeed") && l.msg.contains(token))));

        // The keys carry the gcm.notification. prefix that RemoteMessage reads; the data JSON's
        // msg is what the dialog must show.
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "Runner");
        push.putString("gcm.notification.body", "New levels");
        push.putString("gcm.notification.data", "{\"type\":1,\"msg\":\"Double coins today\"}");
        // The service is created through Robolectric so it has a context, then handed the message
        // directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        TestEnv.await(() -> true);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Double coins today", shadowOf(alert).getMessage().toString());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The message must produce notification id 0, whose text is the push body rather than the
        // data msg.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("New levels", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens UnityPlayerActivity, the launcher.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void openIdAndLoginFollowTheLoggedInUser() throws Exception {
        TestEnv.freshInstall();
        assertFalse(ZenvoNoSDK.isLogin());
        // Before any login the open id is the empty string.
        assertEquals("", ZenvoNoSDK.getOpenId());
        Activity launcher = TestEnv.startLoggedIn();
        // The open id is the current user's token, and it is non-empty once logged in.
        assertEquals(ZenvoNoPaySdk.getInstance().getCurrentUser().getToken(), ZenvoNoSDK.getOpenId());
        assertFalse(ZenvoNoSDK.getOpenId().isEmpty());
        // changeAccount leaves the player logged out, so the open id returns to "".
        ZenvoNoSDK.changeAccount(launcher);
        assertFalse(ZenvoNoSDK.isLogin());
        assertEquals("", ZenvoNoSDK.getOpenId());
    }

    /**
     * Records opening, reward, the placement-carrying close and show failures; the plain close
     * adds "video closed", which the expected list does not contain.
     */
    private static class Rewarded implements NRewardedVideoListener {
        final List<String> calls;
        Rewarded(List<String> calls) { this.calls = calls; }
        public void onNRewardedVideoAdClosed(Placement placement) { calls.add("closed with " + placement.getPlacementName()); }
        public void onRewardedVideoAdOpened() { calls.add("video opened"); }
        public void onRewardedVideoAdClosed() { calls.add("video closed"); }
        public void onRewardedVideoAvailabilityChanged(boolean available) { }
        public void onRewardedVideoAdStarted() { }
        public void onRewardedVideoAdEnded() { }
        public void onRewardedVideoAdRewarded(Placement placement) { calls.add("rewarded " + placement.getPlacementName()); }
        public void onRewardedVideoAdShowFailed(IronSourceError error) { calls.add("video failed " + error.getErrorCode()); }
        public void onRewardedVideoAdClicked(Placement placement) { }
    }

    /**
     * Load failure and show failure record different strings, so the failure case proves the load
     * path failed.
     */
    private static class Interstitial implements InterstitialListener {
        final List<String> calls;
        Interstitial(List<String> calls) { this.calls = calls; }
        public void onInterstitialAdReady() { calls.add("interstitial ready"); }
        public void onInterstitialAdLoadFailed(IronSourceError error) { calls.add("interstitial load failed " + error.getErrorCode()); }
        public void onInterstitialAdOpened() { calls.add("interstitial opened"); }
        public void onInterstitialAdClosed() { calls.add("interstitial closed"); }
        public void onInterstitialAdShowSucceeded() { calls.add("interstitial shown"); }
        public void onInterstitialAdShowFailed(IronSourceError error) { calls.add("interstitial show failed"); }
        public void onInterstitialAdClicked() { }
    }

    /**
     * Records credits, closing and show failures with their error codes.
     */
    private static class Offerwall implements OfferwallListener {
        final List<String> calls;
        Offerwall(List<String> calls) { this.calls = calls; }
        public void onOfferwallAdCredited(int credits) { calls.add("credited " + credits); }
        public void onOfferwallClosed() { calls.add("offerwall closed"); }
        public void onOfferwallShowFailed(IronSourceError error) { calls.add("offerwall failed " + error.getErrorCode()); }
    }

    /**
     * Only a successful load is expected; a failure would add "banner failed" and break the list
     * comparison.
     */
    private static class Banner implements BannerListener {
        final List<String> calls;
        Banner(List<String> calls) { this.calls = calls; }
        public void onBannerAdLoaded() { calls.add("banner loaded"); }
        public void onBannerAdLoadFailed(IronSourceError error) { calls.add("banner failed"); }
    }
}
