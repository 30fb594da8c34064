/*
 * Robolectric tests that drive the account screens end to end, using TestEnv to reset state, start
 * a logged-in session, reach its server and wait for asynchronous work. Each test builds
 * activities and types into views looked up by resource name. It then clicks and checks toasts,
 * the next started intent, the saved-user database and the login count. Logins are detected by
 * counting "onLoginSuccess" messages logged under the SDKListener tag, so assertLoggedIn compares
 * against a count taken just before the action.
 */
package com.fenbenia.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.signin.FacebookSignIn;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.activity.ForgetPWDActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.activity.VisitorLoginActivity;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.dialog.AccountFrozenDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens (login, token login, register, one-key/guest, forgotten password, Facebook)
 * driven from the launcher against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /** The server's answer to a wrong password, which the login screen shows as it is. */
    private static final String WRONG_PASSWORD = "用户名或密码错误";

    /**
     * Clearing the token sends the account switch to the password login screen, which should
     * prefill the saved username.
     */
    @Test
    public void savedUserWithoutTokenLogsInWithPasswordOnTheLoginScreenAutoLoginOpens() throws Exception {
        TestEnv.freshInstall();
        Activity launcher = TestEnv.startLoggedIn();
        UserInfo guest = current();
        // The saved user lost its token (as after a failed silent login); the player switches account.
        UserDao.getInstance(launcher).updateToken(guest.getUid(), "");
        ZenvoNoSDK.changeAccount(launcher);
        LoginActivity login = open(launcher, LoginActivity.class);
        assertEquals(guest.getUsername(), text(login, "et_name"));

        // Counted right before the click, so the login done by startLoggedIn does not count.
        int before = logins();
        type(login, "et_pwd", guest.getPassword());
        click(login, "btn_login");
        assertLoggedIn(before, guest.getUsername());
    }

    /**
     * Three attempts in order: an empty password, a five-character password, and a wrong password.
     * Only the wrong password needs the server's answer, so only that toast is awaited.
     */
    @Test
    public void loginScreenRefusesEmptyShortAndWrongPasswords() throws Exception {
        TestEnv.startLoggedIn();
        // The session user's name is captured before freshInstall runs, so the name typed below
        // belongs to a real server account.
        String name = current().getUsername();
        TestEnv.freshInstall();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "et_name", name);
        type(login, "et_pwd", "");
        click(login, "btn_login");
        assertEquals(str("need_username_and_password"), ShadowToast.getTextOfLatestToast());
        type(login, "et_pwd", "12345");
        click(login, "btn_login");
        assertEquals(str("anfan_pwd_len"), ShadowToast.getTextOfLatestToast());
        int before = logins();
        type(login, "et_pwd", "wrong-password");
        click(login, "btn_login");
        assertTrue(TestEnv.await(() -> WRONG_PASSWORD.equals(ShadowToast.getTextOfLatestToast())));
        // An unchanged count shows that the wrong password produced no login.
        assertEquals(before, logins());
    }

    @Test
    public void tokenLoginWithAnAccountChosenFromTheSavedList() throws Exception {
        TestEnv.freshInstall();
        Activity launcher = TestEnv.startLoggedIn();
        UserInfo guest = current();
        UserInfo other = register("tk" + stamp(), "secret12");
        UserDao.getInstance(launcher).saveUser(other);
        guest.setStatus(0);
        LoginUseTokenActivity screen = tokenScreen(guest.getUsername(), guest.getToken());

        click(screen, "ll_login");
        // The account dropdown is the latest popup window, and its content view is the list.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Exactly two rows are expected: the guest and the newly saved account.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is expected to be the account saved most recently.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(other.getUsername(), text(newest, "tv_username"));
        // Clicking the row should make it the account shown on the token screen.
        newest.performClick();
        assertEquals(other.getUsername(), text(screen, "tv_username"));

        int before = logins();
        click(screen, "af_btn_login");
        assertLoggedIn(before, other.getUsername());
    }

    /**
     * Deleting the shown account switches the screen to the remaining guest. Deleting the guest
     * too empties the database, and the screen opens LoginActivity with isGoOneKey true and
     * finishes. A separate screen then checks what an empty token does.
     */
    @Test
    public void deletingSavedAccountsUpdatesTheTokenScreenAndAnEmptyTokenGoesToPasswordLogin() throws Exception {
        TestEnv.freshInstall();
        Activity launcher = TestEnv.startLoggedIn();
        UserInfo guest = current();
        UserInfo other = register("dl" + stamp(), "secret12");
        UserDao.getInstance(launcher).saveUser(other);
        LoginUseTokenActivity screen = tokenScreen(other.getUsername(), other.getToken());

        click(screen, "ll_login");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 0 is the other account here, the one currently shown.
        list.getAdapter().getView(0, null, list).findViewById(id("iv_delete")).performClick();
        assertEquals(guest.getUsername(), text(screen, "tv_username"));
        assertFalse(saved(other.getUsername()));
        assertTrue(saved(guest.getUsername()));
        // The row is rebuilt from the adapter after the change, so row 0 is now the guest.
        list.getAdapter().getView(0, null, list).findViewById(id("iv_delete")).performClick();
        assertTrue(UserDao.getInstance(launcher).getAllUsers().isEmpty());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isGoOneKey", false));
        assertTrue(screen.isFinishing());

        // With an empty token, the login button shows the session timeout toast and passes the
        // username on to the next screen.
        LoginUseTokenActivity noToken = tokenScreen("someone1", "");
        click(noToken, "af_btn_login");
        assertEquals(str("session_time_out"), ShadowToast.getTextOfLatestToast());
        assertEquals("someone1", shadowOf(noToken).getNextStartedActivity().getStringExtra("username"));
    }

    /**
     * The agreement box is unticked first, so the first register click opens the agreement dialog
     * instead of registering. Confirming ticks the box without logging in, and the second click
     * registers under the name the server suggested.
     */
    @Test
    public void registerFromTheLoginLinkWithTheServersNameOnceTheAgreementIsAccepted() throws Exception {
        TestEnv.startLoggedIn();
        TestEnv.freshInstall();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "tv_register");
        RegisterActivity register = open(login, RegisterActivity.class);
        // The register screen fills in a suggested name asynchronously; the test waits for the
        // "zv" prefix before reading it.
        assertTrue(TestEnv.await(() -> text(register, "et_name").startsWith("zv")));
        String name = text(register, "et_name");
        type(register, "et_pwd", "secret12");

        ((CheckBox) view(register, "af_cb_user_agree")).setChecked(false);
        click(register, "btn_register");
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(id("btn_confirm")).performClick();
        assertTrue(((CheckBox) view(register, "af_cb_user_agree")).isChecked());
        assertFalse(ZenvoNoSDK.isLogin());

        int before = logins();
        click(register, "btn_register");
        assertLoggedIn(before, name);
    }

    @Test
    public void registerRefusesEmptyDigitOnlyAndBadLengthInput() throws Exception {
        TestEnv.startLoggedIn();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(TestEnv.await(() -> text(register, "et_name").length() > 0));
        // Each row holds a name, a password and the string resource name of the expected toast. In
        // order they cover an empty name, an all-digit name, a four-character name and a
        // three-character password.
        String[][] cases = {{"", "secret12", "need_username_and_password"},
                {"12345678", "secret12", "username_not_all_num"}, {"ab12", "secret12", "username_len"},
                {"abc123", "123", "anfan_pwd_len"}};
        for (String[] c : cases) {
            type(register, "et_name", c[0]);
            type(register, "et_pwd", c[1]);
            click(register, "btn_register");
            assertEquals(str(c[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void guestFromTheOneKeyScreenBindsFacebookAndEntersTheGame() throws Exception {
        TestEnv.startLoggedIn();
        // The last player on this device was another account, now logged out.
        UserInfo last = register("lp" + stamp(), "secret12");
        ZenvoNoPaySdk.getInstance().setCurrentUser(last);
        last.setStatus(0);
        LoginOneKeyActivity oneKey = Robolectric.buildActivity(LoginOneKeyActivity.class).setup().get();

        ((CheckBox) view(oneKey, "af_cb_user_agree")).setChecked(false);
        click(oneKey, "btn_other_login");
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertNull(shadowOf(oneKey).getNextStartedActivity());
        agreement.findViewById(id("btn_confirm")).performClick();
        VisitorLoginActivity visitor = open(oneKey, VisitorLoginActivity.class);
        String guestName = text(visitor, "tv_username");
        // Guest names are expected to start with "yk".
        assertTrue(guestName.startsWith("yk"));

        // This makes Facebook sign-in return the given account; the finally block resets it so
        // later tests see no account.
        FacebookSignIn.setAccountForTest("fb" + stamp(), null);
        try {
            click(visitor, "btn_bind_facebook");
            assertTrue(TestEnv.await(() -> str("af_bind_succ").equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            FacebookSignIn.setAccountForTest(null, null);
        }
        int before = logins();
        click(visitor, "btn_enter");
        assertLoggedIn(before, guestName);
        // The server has the Facebook account on the guest.
        assertTrue(new JSONObject(call(a -> AccountApi.getInstance().listBindings(visitor, a)))
                .getJSONObject("facebook").getBoolean("is_bind"));
    }

    @Test
    public void visitorScreenWithoutAGuestOffersNoFacebookBind() throws Exception {
        TestEnv.startLoggedIn();
        VisitorLoginActivity visitor = Robolectric.buildActivity(VisitorLoginActivity.class).setup().get();
        // With no guest user, the bind button is expected to be GONE.
        assertEquals(View.GONE, view(visitor, "btn_bind_facebook").getVisibility());
    }

    /**
     * A frozen account makes the next step show AccountFrozenDialog, and the next button must stay
     * clickable. The frozen flag is cleared in finally so that other tests are unaffected.
     */
    @Test
    public void forgottenPasswordLetsThePlayerTryAgainAfterAFailedLogin() throws Exception {
        TestEnv.startLoggedIn();
        String name = "fz" + stamp();
        register(name, "oldpass1");
        TestEnv.server().setFrozen(name, true);
        try {
            ForgetPWDActivity forget = Robolectric.buildActivity(ForgetPWDActivity.class).setup().get();
            type(forget, "et_phone", name);
            type(forget, "et_code", "oldpass1");
            click(forget, "anfan_btn_next");
            assertTrue(TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof AccountFrozenDialog));
            assertTrue(view(forget, "anfan_btn_next").isClickable());
        } finally {
            TestEnv.server().setFrozen(name, false);
        }
    }

    @Test
    public void forgottenPasswordLogsInThenSetsANewPasswordThatLogsIn() throws Exception {
        TestEnv.startLoggedIn();
        String name = "fp" + stamp();
        register(name, "oldpass1");
        TestEnv.freshInstall();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "tv_reset_Pwd");
        // The request is peeked, not consumed, so open can still take it; it is kept to return the
        // result to the login screen later.
        Intent request = shadowOf(login).peekNextStartedActivity();
        ForgetPWDActivity forget = open(login, ForgetPWDActivity.class);
        type(forget, "et_phone", name);
        type(forget, "et_code", "oldpass1");
        click(forget, "anfan_btn_next");
        assertTrue(TestEnv.await(() -> view(forget, "ll_resetting_pwd").getVisibility() == View.VISIBLE));
        assertEquals(name, text(forget, "tv_account_name"));

        type(forget, "et_pwd", "newpass1");
        // A mismatched confirmation and then an empty one are each rejected with a toast before
        // the matching pair is accepted.
        type(forget, "et_again_pwd", "newpass2");
        click(forget, "anfan_btn_confirm");
        assertEquals(str("af_new_passwd_diff_tip"), ShadowToast.getTextOfLatestToast());
        type(forget, "et_again_pwd", "");
        click(forget, "anfan_btn_confirm");
        assertEquals(str("af_new_passwd_empty_tip"), ShadowToast.getTextOfLatestToast());
        type(forget, "et_again_pwd", "newpass1");
        click(forget, "anfan_btn_confirm");
        assertTrue(TestEnv.await(forget::isFinishing));
        assertEquals(str("af_passwd_reset_succ"), ShadowToast.getTextOfLatestToast());

        // Back on the login screen: the password box is cleared, the new password logs in.
        type(login, "et_pwd", "oldpass1");
        // Delivers ForgetPWDActivity's result code to the login screen for the original request;
        // the screen is then expected to empty the password box that was filled just before.
        shadowOf(login).receiveResult(request, shadowOf(forget).getResultCode(), null);
        assertEquals("", text(login, "et_pwd"));
        type(login, "et_name", name);
        type(login, "et_pwd", "newpass1");
        int before = logins();
        click(login, "btn_login");
        assertLoggedIn(before, name);
    }

    /**
     * The first click, with no test account set, must not log in. The second click, with one set,
     * logs in as a "facebook_" user carrying that email.
     */
    @Test
    public void facebookLoginOnTheLoginScreenLogsInOnlyWithAFacebookAccount() throws Exception {
        TestEnv.startLoggedIn();
        TestEnv.freshInstall();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(View.VISIBLE, view(login, "ll_facebook").getVisibility());
            click(login, "ll_facebook");
            assertFalse(ZenvoNoSDK.isLogin());

            String openid = "fb" + stamp();
            FacebookSignIn.setAccountForTest(openid, openid + "@example.com");
            int before = logins();
            click(login, "ll_facebook");
            assertTrue(TestEnv.await(() -> logins() > before));
            UserInfo user = current();
            assertTrue(user.getUsername().startsWith("facebook_"));
            assertEquals(openid + "@example.com", user.getEmail());
            assertLoggedIn(before, user.getUsername());
        } finally {
            FacebookSignIn.setAccountForTest(null, null);
        }
    }

    // ---- helpers ----

    private static UserInfo current() {
        return ZenvoNoPaySdk.getInstance().getCurrentUser();
    }

    private static String stamp() {
        // The last eight digits of nanoTime, zero-padded, make names unique between runs. For
        // example, 1234567890123 gives "67890123", and 500 gives "00000500".
        return String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static int logins() {
        // Counts every matching log entry so far; callers compare against an earlier count because
        // the log keeps growing.
        return (int) ShadowLog.getLogsForTag("SDKListener").stream()
                .filter(l -> l.msg.equals("onLoginSuccess")).count();
    }

    private static boolean saved(String name) {
        return UserDao.getInstance(RuntimeEnvironment.getApplication()).getAllUsers().stream()
                .anyMatch(u -> name.equals(u.getUsername()));
    }

    private static void assertLoggedIn(int loginsBefore, String name) throws Exception {
        // Waits for a new login, then checks the SDK's login flag, the current user's name and
        // that user's saved database entry.
        assertTrue("onLoginSuccess", TestEnv.await(() -> logins() > loginsBefore));
        assertTrue(ZenvoNoSDK.isLogin());
        assertEquals(name, current().getUsername());
        assertTrue("saved in UserDao", saved(name));
    }

    private static String str(String name) {
        return ZenvoNoPaySdk.getStringByName(name);
    }

    private static int id(String name) {
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private static String text(View row, String name) {
        return ((TextView) row.findViewById(id(name))).getText().toString();
    }

    private static void type(Activity activity, String name, String value) {
        ((TextView) view(activity, name)).setText(value);
    }

    private static void click(Activity activity, String name) throws Exception {
        view(activity, name).performClick();
        TestEnv.await(() -> true);
    }

    /** Waits for the screen that {@code from} opens, checks its class and builds it from that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        // Polls until an intent appears; the array lets the lambda hand back the intent it
        // consumed.
        assertTrue("no screen opened", TestEnv.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // The screen is built from that same intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static LoginUseTokenActivity tokenScreen(String username, String token) {
        // Builds the token screen directly with username and token extras, without going through
        // the launcher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginUseTokenActivity.class)
                .putExtra("username", username).putExtra("token", token);
        return Robolectric.buildActivity(LoginUseTokenActivity.class, intent).setup().get();
    }

    /** Runs a request through the program's ResponseCallback and returns the data of a code-1 answer. */
    private static String call(java.util.function.Consumer<ResponseCallback> request) throws Exception {
        // A one-element array, so the anonymous callback can write the answer back.
        String[] out = new String[1];
        request.accept(new ResponseCallback(RuntimeEnvironment.getApplication()) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void onResult(int code, String data) {
                // Only code 1 returns the data as it is; other codes and failures become prefixed
                // strings, so the wait below still ends.
                out[0] = code == 1 ? data : "refused: " + data;
            }

            @Override
            public void failedOnError(int code, String error) {
                out[0] = "failed: " + error;
            }
        });
        assertTrue("no answer", TestEnv.await(() -> out[0] != null));
        return out[0];
    }

    /** A new account on the server, as the register request returns it. */
    private static UserInfo register(String name, String password) throws Exception {
        // Registers through the same account API the screens use and parses the returned data as a
        // user.
        UserInfo user = UserInfo.fromJson(call(a -> AccountApi.getInstance()
                .register(RuntimeEnvironment.getApplication(), name, password, a)));
        assertNotNull(user);
        return user;
    }
}
