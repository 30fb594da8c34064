/*
 * Robolectric tests of the SDK's account screens as a logged-in guest would use them: the menu and
 * user centre, switching account, password change, phone and email binding, real-name checks and
 * sub-accounts. Each test starts through guest(), which clears stored SDK state and runs the
 * silent login against the stub server that TestEnv keeps for the whole JVM. Since that server
 * keeps users and settings between tests, numbers and addresses are made unique with stamp(), and
 * server settings changed by a test are put back in a finally block. Views are looked up by
 * resource name, filled with type() and clicked with click(). A started screen is checked with
 * assertOpened(), which consumes the next started intent, and is built from that intent with
 * open().
 */
package com.fenbenia.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.activity.AccountActivity;
import com.zenvono.pay.activity.BindEmailActivity;
import com.zenvono.pay.activity.BoundPhoneActivity;
import com.zenvono.pay.activity.ChoiceAreaCodeActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.LoginNoScreenActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.activity.RealNameActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.RevisePasswordActivity;
import com.zenvono.pay.activity.SonAccountActivity;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.dialog.RealNameConfirmDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.ResetPasswordHintDialog;
import com.zenvono.pay.dialog.UserCenterDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.Navigator;
import com.zenvono.pay.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The user centre jobs, from a logged-in player: the menu and user centre, switching account and
 * logging out, password, phone, email, real name, sub-accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * In this SDK, Logout shows the UserCenterDialog menu rather than ending the session; the test
     * opens the menu twice because picking the recharge row dismisses it.
     */
    @Test
    public void userCentreShowsTheUserAndPayMethodsAndOpensEachScreen() throws Exception {
        Activity launcher = guest();
        ZenvoNoSDK.Logout(launcher);
        // getLatestDialog returns the dialog shown most recently, which here is the menu that
        // Logout just opened.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof UserCenterDialog && menu.isShowing());
        menu.findViewById(id("ll_recharge")).performClick();
        // The menu must close before RechargeActivity starts, so the checks run in that order.
        assertFalse(menu.isShowing());
        assertOpened(launcher, RechargeActivity.class);
        ZenvoNoSDK.Logout(launcher);
        ShadowDialog.getLatestDialog().findViewById(id("ll_user_center")).performClick();
        // open() asserts that the next started intent targets UCenterActivity and then builds the
        // screen from that intent, so any extras the menu put on it reach the screen.
        UCenterActivity uc = open(launcher, UCenterActivity.class);

        // The second child of the container becoming visible marks the end of loading; await keeps
        // running the main looper while the request finishes on a background thread.
        assertTrue(TestEnv.await(() -> uc.getContainer().getChildAt(1).getVisibility() == View.VISIBLE));
        // The keys are sorted through a TreeSet so the check does not depend on the map's order;
        // the map is static and holds what the user centre load left there.
        assertEquals("[iap, mycard]", new java.util.TreeSet<>(GamePayActivity.payMethodMap.keySet()).toString());
        assertEquals("iap", GamePayActivity.selectedPayMethod.getType());
        assertEquals(current().getUsername(), text(uc, "tv_name"));
        // The server names the game's Facebook page, so the Facebook bind row shows.
        assertEquals(View.VISIBLE, view(uc, "ll_bind").getVisibility());
        // Each row must start its own screen; assertOpened consumes one started intent per click,
        // so a row that starts nothing or the wrong screen fails at its own step.
        Object[][] entries = {{"rl_msg", MessageActivity.class}, {"rl_gift", GameGiftBagActivity.class},
                {"rl_order", PayRecordActivity.class}};
        for (Object[] entry : entries) {
            click(uc, (String) entry[0]);
            assertOpened(uc, (Class<?>) entry[1]);
        }

        click(uc, "rl_mine");
        AccountActivity account = open(uc, AccountActivity.class);
        assertEquals(current().getUsername(), text(account, "tv_account"));
        // Rows of the account screen paired with the screen each one must start, checked in the
        // same way as the user centre rows.
        Object[][] rows = {{"rl_revise_pwd", RevisePasswordActivity.class}, {"rl_bind_phone", BoundPhoneActivity.class},
                {"rl_bind_email", BindEmailActivity.class}, {"rl_real_name", RealNameActivity.class},
                {"rl_son_account", SonAccountActivity.class}};
        for (Object[] row : rows) {
            click(account, (String) row[0]);
            assertOpened(account, (Class<?>) row[1]);
        }
    }

    /**
     * The user centre is loaded three times: with the server answering, with the pay-config
     * request refused, and with no active network. It must finish loading in all three cases.
     */
    @Test
    public void userCentreShowsWhenItsPayMethodsAreRefusedOrUnreachable() throws Exception {
        guest();
        UCenterActivity first = Robolectric.buildActivity(UCenterActivity.class).setup().get();
        assertTrue(TestEnv.await(() -> first.getContainer().getChildAt(1).getVisibility() == View.VISIBLE));
        // failNext makes only the next request to this path fail with the given message, so the
        // earlier screen and later tests are not affected.
        TestEnv.server().failNext("api/pay/order/config", "服务器错误");
        UCenterActivity refused = Robolectric.buildActivity(UCenterActivity.class).setup().get();
        assertTrue(TestEnv.await(() -> refused.getContainer().getChildAt(1).getVisibility() == View.VISIBLE));
        // After the refused load the static map still holds the same two pay methods.
        assertEquals("[iap, mycard]", new java.util.TreeSet<>(GamePayActivity.payMethodMap.keySet()).toString());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so the finally block can restore it even when an
        // assertion fails inside the try.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network info is how Android reports no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            UCenterActivity offline = Robolectric.buildActivity(UCenterActivity.class).setup().get();
            assertTrue(TestEnv.await(() -> offline.getContainer().getChildAt(1).getVisibility() == View.VISIBLE));
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void changeAccountSetsTheUserOfflineClosesTheSdkAndLogoutReports() throws Exception {
        // The recorder is installed only after the menu is shown, so the recorded calls start with
        // changeAccount.
        Activity launcher = guest();
        UserInfo user = current();
        UCenterActivity uc = Robolectric.buildActivity(UCenterActivity.class).setup().get();
        ZenvoNoSDK.Logout(launcher);
        Dialog menu = ShadowDialog.getLatestDialog();
        List<String> calls = record();

        // changeAccount must log out, set the user's status to 0 in memory and in the stored
        // users, close the open user centre and the menu, and report onChangeUser.
        ZenvoNoSDK.changeAccount(launcher);
        assertFalse(ZenvoNoSDK.isLogin());
        assertEquals(0, user.getStatus());
        // Only the stored row with the same uid is checked; if no row matches, this loop asserts
        // nothing.
        for (UserInfo saved : UserDao.getInstance(launcher).getAllUsers()) {
            if (saved.getUid().equals(user.getUid())) {
                assertEquals(0, saved.getStatus());
            }
        }
        assertTrue(uc.isFinishing());
        assertFalse(menu.isShowing());
        assertEquals("[onChangeUser]", calls.toString());
        // The next Login does not log the offline user in again: it opens the login screen.
        ZenvoNoSDK.Login(launcher);
        assertOpened(launcher, LoginNoScreenActivity.class);
        assertFalse(ZenvoNoSDK.isLogin());

        // logout reports onLogout after onChangeUser. The recorder stands in for the game's
        // listener, whose onLogout would end the process.
        ZenvoNoPaySdk.getInstance().logout();
        assertEquals("[onChangeUser, onLogout]", calls.toString());
    }

    @Test
    public void subAccountsAreListedCreatedUpToTheLimitAndSwitchedTo() throws Exception {
        Activity launcher = guest();
        String main = current().getUsername();
        // A limit of 2 lets the main account plus one created sub-account exist, so one create
        // fills it. The limit is set back to 5 in finally because the server is shared by later
        // tests.
        TestEnv.server().setAllowSubNum(2);
        try {
            SonAccountActivity screen = Robolectric.buildActivity(SonAccountActivity.class).setup().get();
            ListView list = view(screen, "anfan_list");
            // The wait runs until the account list has loaded. rows() then subtracts the footers,
            // so a value of 1 means only the main account is listed.
            assertTrue(TestEnv.await(() -> list.getAdapter().getCount() > 1));
            assertEquals(1, rows(list));
            // Below the limit, both the create footer and the download footer are shown.
            assertEquals(2, list.getFooterViewsCount());
            assertEquals(main, ((TextView) row(list, 0).findViewById(id("tv_username"))).getText().toString());
            assertEquals(View.VISIBLE, row(list, 0).findViewById(id("iv_current")).getVisibility());

            // The create button sits in a footer view, so it is found through the list rather than
            // the activity.
            Button create = list.findViewById(id("btn_create_son_account"));
            create.performClick();
            assertTrue(TestEnv.await(() -> rows(list) == 2));
            // at the server's limit the create footer goes; the download footer stays
            assertEquals(1, list.getFooterViewsCount());

            String sub = ((TextView) row(list, 1).findViewById(id("tv_username"))).getText().toString();
            // Position 1 is the new sub-account. Clicking it shows a confirm dialog, and
            // confirming closes the screen and switches the login.
            list.performItemClick(null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(id("btn_confirm")).performClick();
            assertTrue(screen.isFinishing());
            // The switch finishes on a background thread, so the check waits until the current
            // user's name equals the sub-account's name.
            assertTrue(TestEnv.await(() -> sub.equals(current().getUsername())));
            assertTrue(ZenvoNoSDK.isLogin());
            assertEquals(str("af_switch_succ"), ShadowToast.getTextOfLatestToast());
        } finally {
            TestEnv.server().setAllowSubNum(5);
            // Clears the switched-to user and its token so the next test starts from a fresh
            // guest.
            TestEnv.freshInstall();
        }
    }

    @Test
    public void changePasswordWithTheSmsCodeToTheBoundPhoneAndWithTheOldPassword() throws Exception {
        Activity launcher = guest();
        // A nine-digit number that differs between runs, so the phone is not already bound on the
        // shared server.
        String number = stamp();
        bindPhone(launcher, number);
        RevisePasswordActivity screen = Robolectric.buildActivity(RevisePasswordActivity.class).setup().get();
        // The phone field shows the bound number masked by AppUtil.maskTail, not in full.
        assertEquals(AppUtil.maskTail(current().getMobile()), text(screen, "et_phone"));
        // SMS tab: the code goes to the bound phone and the resend button counts down for a minute.
        click(screen, "btn_get_code");
        Button resend = view(screen, "btn_get_code");
        // After the code is sent, the button shows a countdown such as "59s" and cannot be
        // clicked.
        assertTrue(TestEnv.await(() -> resend.getText().toString().matches("\\d+s") && !resend.isClickable()));
        // idleFor moves the Robolectric clock 61 s ahead, past the one-minute countdown, which
        // restores the button's label and makes it clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(str("anfan_get_auth_code"), resend.getText().toString());
        assertTrue(resend.isClickable());
        // lastCode returns the last code the stub server created for this user.
        String code = TestEnv.server().lastCode(current().getUsername());
        // The server, not the screen, judges the code: a wrong one is refused with the reset.
        type(screen, "et_code", (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        click(screen, "anfan_btn_next");
        assertEquals(View.VISIBLE, view(screen, "ll_resetting_pwd").getVisibility());
        type(screen, "et_pwd", "bad" + number);
        type(screen, "et_again_pwd", "bad" + number);
        click(screen, "anfan_btn_confirm");
        // The refusal text comes from the server's answer, so the check waits for the toast.
        assertTrue(TestEnv.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the new-password panel is hidden again, and the player must go through
        // Next once more.
        assertEquals(View.GONE, view(screen, "ll_resetting_pwd").getVisibility());
        type(screen, "et_code", code);
        click(screen, "anfan_btn_next");
        assertEquals(View.VISIBLE, view(screen, "ll_resetting_pwd").getVisibility());
        type(screen, "et_pwd", "sms" + number);
        type(screen, "et_again_pwd", "sms" + number);
        click(screen, "anfan_btn_confirm");
        // On success the screen finishes and the player is logged out.
        assertTrue(TestEnv.await(screen::isFinishing));
        assertFalse(ZenvoNoSDK.isLogin());
        // the game's onChangeUser sends the player back to the login screen
        assertOpened(launcher, LoginNoScreenActivity.class);
        // After a new silent login, the stored password must be the one just set.
        launcher = guest();
        assertEquals("sms" + number, current().getPassword());

        // Old-password tab.
        screen = Robolectric.buildActivity(RevisePasswordActivity.class).setup().get();
        // Old-password tab: the current password, then the new one twice.
        type(screen, "et_pwd1", "sms" + number);
        type(screen, "et_pwd2", "old" + number);
        type(screen, "et_pwd3", "old" + number);
        click(screen, "anfan_uppass_updatebtn");
        assertTrue(TestEnv.await(screen::isFinishing));
        // Changing the password this way also logs out, shows the relogin toast and sends the
        // player back to the login screen.
        assertEquals(str("af_modify_passwd_relogin"), ShadowToast.getTextOfLatestToast());
        assertOpened(launcher, LoginNoScreenActivity.class);
        guest();
        assertEquals("old" + number, current().getPassword());
    }

    @Test
    public void passwordScreenRefusesEmptyShortUnchangedAndMismatchedPasswords() throws Exception {
        guest();
        // Holds the current password for the cases where the new password equals the old one.
        String old = current().getPassword();
        RevisePasswordActivity screen = Robolectric.buildActivity(RevisePasswordActivity.class).setup().get();
        // Each row gives the old password, the new one, the repeat and the name of the expected
        // tip. The rows cover: empty old password, empty repeat, a three-character password, new
        // equal to old, and two passwords that differ.
        String[][] oldTab = {{"", "abcdef", "abcdef", "af_old_passwd_empty_tip"},
                {old, "abcdef", "", "af_new_passwd_empty_tip"}, {old, "abc", "abc", "anfan_pwd_len"},
                {old, old, old, "af_new_old_passwd_diff_tip"}, {old, "abcdef1", "abcdef2", "af_new_passwd_diff_tip"}};
        for (String[] c : oldTab) {
            type(screen, "et_pwd1", c[0]);
            type(screen, "et_pwd2", c[1]);
            type(screen, "et_pwd3", c[2]);
            click(screen, "anfan_uppass_updatebtn");
            // The resource name is passed as the assertion message, so a failure shows which case
            // broke.
            assertEquals(c[3], str(c[3]), ShadowToast.getTextOfLatestToast());
        }
        // SMS-tab fields, checked locally before any request is sent: an empty new password, and a
        // repeat that does not match.
        String[][] smsTab = {{"", "abcdef", "af_new_passwd_empty_tip"}, {"abcdef1", "abcdef2", "af_new_passwd_diff_tip"}};
        for (String[] c : smsTab) {
            type(screen, "et_pwd", c[0]);
            type(screen, "et_again_pwd", c[1]);
            click(screen, "anfan_btn_confirm");
            assertEquals(c[2], str(c[2]), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs may close the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordScreenShowsTheResetHintThatClosesOnConfirm() throws Exception {
        guest();
        Robolectric.buildActivity(RevisePasswordActivity.class).setup();
        // The hint dialog appears after a delay, so the clock is moved 500 ms ahead before looking
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof ResetPasswordHintDialog && hint.isShowing());
        Button ok = hint.findViewById(id("anfan_btn_confirm"));
        assertEquals(str("af_user_know"), ok.getText().toString());
        ok.performClick();
        assertFalse(hint.isShowing());
    }

    @Test
    public void bindPhoneWithAnAreaCodeFromTheServerListAndTheSmsCode() throws Exception {
        guest();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(account, "rl_bind_phone");
        BoundPhoneActivity screen = open(account, BoundPhoneActivity.class);
        // Before any choice, the area code shown is +86.
        assertEquals("+86", text(screen, "tv_area"));
        click(screen, "rl_area");
        // The intent is kept so the picker can be built from it, and so its result can be
        // delivered back to the bind screen.
        Intent pick = assertOpened(screen, ChoiceAreaCodeActivity.class);
        ChoiceAreaCodeActivity picker = Robolectric.buildActivity(ChoiceAreaCodeActivity.class, pick).setup().get();
        ListView areas = view(picker, "lv_area");
        // the server's five areas, not the six built in
        assertEquals(5, areas.getAdapter().getCount());
        // Position 4 is the fifth area in the server's list, which sets the screen to +65.
        areas.performItemClick(null, 4, 4);
        assertTrue(picker.isFinishing());
        // Activities built separately by Robolectric do not pass results to each other, so the
        // picker's result code and intent are handed to the bind screen directly.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+65", text(screen, "tv_area"));

        String number = stamp();
        sendCodeAndBind(screen, number, "btn_code", "btn_affirm");
        // The mobile is stored as the area code without the plus sign followed by the number, for
        // example "65" + "123456789".
        assertEquals("65" + number, current().getMobile());
        // A successful bind closes the screen with result code 155.
        assertEquals(155, shadowOf(screen).getResultCode());
    }

    @Test
    public void bindEmailRefusesAMalformedAddressAndBindsWithTheEmailedCode() throws Exception {
        Activity launcher = guest();
        Navigator.openBindEmail(launcher);
        BindEmailActivity screen = open(launcher, BindEmailActivity.class);
        // An address without an @ is sent to the server, and its refusal text is what the screen
        // shows.
        type(screen, "et_phone", "player.example.com");
        click(screen, "anfan_btn_getcode");
        assertTrue(TestEnv.await(() -> BAD_EMAIL.equals(ShadowToast.getTextOfLatestToast())));

        String email = "p" + stamp() + "@example.com";
        type(screen, "et_phone", email);
        // The phone argument is null because the address is already in et_phone.
        sendCodeAndBind(screen, null, "anfan_btn_getcode", "anfan_bound_phone_boundbtn");
        assertEquals(email, current().getEmail());
        assertEquals(155, shadowOf(screen).getResultCode());
    }

    @Test
    public void bindEmailSavesTheAddressTheCodeWentToWhenTheFieldIsEditedAfterwards() throws Exception {
        guest();
        BindEmailActivity screen = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        String email = "e" + stamp() + "@example.com";
        type(screen, "et_phone", email);
        click(screen, "anfan_btn_getcode");
        assertTrue(TestEnv.await(() -> text(screen, "anfan_btn_getcode").matches("\\d+s")));
        // The field is changed after the code has been sent; the bind must still save the address
        // the code went to.
        type(screen, "et_phone", "x" + email);
        type(screen, "et_code", TestEnv.server().lastCode(current().getUsername()));
        click(screen, "anfan_bound_phone_boundbtn");
        assertTrue(TestEnv.await(screen::isFinishing));
        assertEquals(email, current().getEmail());
    }

    @Test
    public void bindAndRealNameScreensRefuseEmptyAndMalformedInput() throws Exception {
        guest();
        BoundPhoneActivity phone = Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
        // Each refusal below is shown as a toast at once, with no request sent: an empty phone, an
        // empty email and an empty code, and a five-digit code that is refused as incorrect.
        click(phone, "btn_code");
        assertEquals(str("need_input_phone"), ShadowToast.getTextOfLatestToast());
        type(phone, "et_phone", "12345678");
        type(phone, "et_code", "12345");
        click(phone, "btn_affirm");
        assertEquals(str("need_input_correct_code"), ShadowToast.getTextOfLatestToast());
        BindEmailActivity email = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        click(email, "anfan_btn_getcode");
        assertEquals(str("bind_need_email"), ShadowToast.getTextOfLatestToast());
        click(email, "anfan_bound_phone_boundbtn");
        assertEquals(str("bind_need_email_code"), ShadowToast.getTextOfLatestToast());

        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        click(screen, "tv_anew_condition");
        RealNameDialog dialog = new RealNameDialog(screen, true, false);
        dialog.show();
        // Rows of name, ID number and expected tip: an empty name, a one-letter name, a missing
        // ID, a 17-digit ID, and an 18-digit ID whose birth-date part has month 13.
        String[][] cases = {{"", "", "af_input_name"}, {"L", "", "af_input_real_name"}, {"Li Lei", "", "af_input_id_card"},
                {"Li Lei", "11010119900307123", "af_input_real_id_card"}, {"Li Lei", "110101199013071234", "af_input_real_id_card"}};
        for (String[] c : cases) {
            type(screen, "et_real_name", c[0]);
            type(screen, "et_id_number", c[1]);
            click(screen, "btn_affirm");
            // Each case is tried on the screen and on the dialog, and both must show the same tip.
            assertEquals(c[2], str(c[2]), ShadowToast.getTextOfLatestToast());
            ((TextView) dialog.findViewById(id("et_real_name"))).setText(c[0]);
            ((TextView) dialog.findViewById(id("et_id_number"))).setText(c[1]);
            dialog.findViewById(id("btn_affirm")).performClick();
            assertEquals(c[2], str(c[2]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        // The dialog stays open after every refusal.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void realNameIsVerifiedOnTheScreenAndTheDialogReportsItsStatusAsJson() throws Exception {
        Activity launcher = guest();
        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        click(screen, "tv_anew_condition");
        type(screen, "et_real_name", "Li Lei");
        // An 18-digit ID whose birth-date part is 19900307, an adult date, so the screen verifies
        // it without a minor prompt.
        type(screen, "et_id_number", "110101199003071234");
        click(screen, "btn_affirm");
        assertTrue(TestEnv.await(screen::isFinishing));
        // A successful verification closes the screen with result code 21 and marks the current
        // user as authenticated.
        assertEquals(21, shadowOf(screen).getResultCode());
        assertTrue(current().isAuthenticated());

        // The recorder is installed after the screen check, so only the two dialog reports are
        // recorded.
        List<String> calls = record();
        // opened as RealNameTipDialog opens it: cancelable, with the minor check
        new RealNameDialog(launcher, true, true).show();
        // Cancelling the first dialog reports status "cancel".
        ShadowDialog.getLatestDialog().findViewById(id("btn_cancel")).performClick();
        RealNameDialog dialog = new RealNameDialog(launcher, true, true);
        dialog.show();
        ((TextView) dialog.findViewById(id("et_real_name"))).setText("Li Xiaoming");
        ((TextView) dialog.findViewById(id("et_id_number"))).setText("110101201503071234");
        dialog.findViewById(id("btn_affirm")).performClick();
        Dialog minor = ShadowDialog.getLatestDialog();
        assertTrue(minor instanceof RealNameConfirmDialog && minor.isShowing());
        assertFalse(dialog.isShowing());
        // Confirming submits the form. The report arrives after a background request, so the test
        // waits for the second recorded call.
        minor.findViewById(id("btn_confirm")).performClick();
        assertTrue(TestEnv.await(() -> calls.size() == 2));
        // Each recorded entry is the method name, a space and its first argument, which here is
        // the status JSON string.
        assertEquals("[onRealNameRegister {\"status\":\"cancel\",\"msg\":\"" + str("af_real_name_auth_cancel")
                + "\"}, onRealNameRegister {\"status\":\"success\",\"msg\":\"" + str("af_real_name_auth_succ") + "\"}]",
                calls.toString());
    }

    // ---- helpers ----

    /** The server's answer to a malformed email address, which the screen shows as it is. */
    private static final String BAD_EMAIL = "邮箱格式不正确";

    /**
     * Opens the bind screen the way the SDK's Navigator does and binds the given number, leaving
     * that phone on the current user.
     */
    private static void bindPhone(Activity from, String number) throws Exception {
        Navigator.openBindPhone(from);
        sendCodeAndBind(open(from, BoundPhoneActivity.class), number, "btn_code", "btn_affirm");
    }

    /** Asks for a code (the button then counts down), types the code the server made, binds. */
    private static void sendCodeAndBind(Activity screen, String phone, String codeButton, String bindButton)
            throws Exception {
        // A null phone means the field was filled in by the caller, as for an email address.
        if (phone != null) {
            type(screen, "et_phone", phone);
        }
        click(screen, codeButton);
        // The countdown label shows that the server accepted the request and created a code.
        assertTrue(TestEnv.await(() -> text(screen, codeButton).matches("\\d+s")));
        type(screen, "et_code", TestEnv.server().lastCode(current().getUsername()));
        click(screen, bindButton);
        assertTrue(TestEnv.await(screen::isFinishing));
        assertEquals(str("af_bind_succ"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Keeps the last nine digits of System.nanoTime(); for example, 1234567890123 gives
     * "567890123".
     */
    private static String stamp() {
        String nanos = String.valueOf(System.nanoTime());
        return nanos.substring(nanos.length() - 9);
    }

    /** Replaces the game's listener (whose onLogout ends the process) with one that records calls. */
    private static List<String> record() {
        List<String> calls = new ArrayList<>();
        ZenvoNoPaySdk.getInstance().setSdkListener((ZenvoNoSDKListener) Proxy.newProxyInstance(
                UserCenterTest.class.getClassLoader(), new Class<?>[]{ZenvoNoSDKListener.class}, (p, m, a) -> {
                    // Methods without arguments are recorded by name alone; all others as name, a
                    // space and the first argument.
                    calls.add(a == null ? m.getName() : m.getName() + " " + a[0]);
                    // Returning null is enough here, because the calls the tests record return
                    // nothing.
                    return null;
                }));
        return calls;
    }

    /** The device's guest player (a fresh install), logged in through the SDK's silent login. */
    private static Activity guest() throws Exception {
        TestEnv.freshInstall();
        return TestEnv.startLoggedIn();
    }

    private static UserInfo current() {
        return ZenvoNoPaySdk.getInstance().getCurrentUser();
    }

    private static int rows(ListView list) {
        // The adapter count includes the footers, so one account with two footers gives 3 − 2 = 1.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view, so the row can be read even when the list has not
        // been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Looks up an SDK string resource by name, the same way the SDK looks up the texts it shows.
     */
    private static String str(String name) {
        return ZenvoNoPaySdk.getStringByName(name);
    }

    /**
     * Resource ids are looked up by name at run time through ResourceUtil.
     */
    private static int id(String name) {
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Activity activity, String name) {
        // The cast is unchecked; if the view has the wrong type, the ClassCastException is thrown
        // at the caller's assignment.
        return (V) activity.findViewById(id(name));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    /**
     * setText changes the field directly, without key events, which is enough for the screens that
     * read the field on click.
     */
    private static void type(Activity activity, String name, String value) {
        ((TextView) view(activity, name)).setText(value);
    }

    private static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }

    private static Intent assertOpened(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent is compared as null, so the failure shows the expected class name
        // instead of a NullPointerException; the intent is consumed either way.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // The screen is built from the started intent, so the extras set by the caller reach it.
        return Robolectric.buildActivity(type, assertOpened(from, type)).setup().get();
    }
}
