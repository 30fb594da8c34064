/*
 * Each test starts the game or the SDK from a known state and follows the login path the SDK
 * picks. Outcomes are read from the listener's log lines, the activities the launcher asks to
 * start, toasts, and the users saved in UserDao. count and started are the shared readers. Start
 * requests come back in the order they were made, and each can be read only once, so a test
 * expecting two screens reads them in that order. Tests that change the server replacement undo
 * the change in a finally block.
 */
package com.fenbenia.runner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginNoScreenActivity;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.dialog.AccountFrozenDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** SDK init and the login that autoLogin chooses, from the launcher against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /** The launcher of an APK whose channel tool wrote the SDK settings into the zip comment. */
    public static class ChannelLauncher extends UnityPlayerActivity {
        /**
         * The test sets this before building the launcher; getPackageCodePath returns it instead
         * of the real package path, so anything reading the APK through this activity reads the
         * temporary file.
         */
        static String apk;

        @Override
        public String getPackageCodePath() {
            return apk;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the log lines of one tag whose message contains the text. Tests compare the result
     * with exact numbers, so a callback that fires twice shows up as a failure.
     */
    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * Consumes the next recorded start request and returns its class name, or null when the
     * launcher asked for none.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void initTakesTheChannelCommentThenLoadsTheServerConfig() throws Exception {
        TestEnv.server();
        TestEnv.freshInstall();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The JSON holds the app id, key and channel id; the assertions below expect the ids back
        // as the strings 1001 and 7.
        byte[] comment = ("{\"AF_APPID\":1001,\"AF_APPKEY\":\"runner-app-key\",\"AF_CHANNELID\":7,"
                + "\"tool\":\"channel packer 2.1, store build for the Taiwan and Hong Kong markets\"}").getBytes("UTF-8");
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        apk.write(new byte[2048]);
        // The file ends with a two-byte little-endian length and then the comment, the way a zip
        // file's last record ends. A 300-byte comment would get the length bytes 0x2C then 0x01.
        // The 2048 zero bytes come before them.
        apk.write(comment.length & 0xff);
        apk.write(comment.length >> 8);
        apk.write(comment);
        File file = File.createTempFile("channel", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), apk.toByteArray());
        ChannelLauncher.apk = file.getPath();
        // areas is cleared so the later wait can only pass on a list loaded during this test.
        SdkConfig.areas = null;

        Robolectric.buildActivity(ChannelLauncher.class).setup();
        assertTrue(TestEnv.await(() -> count("SDKListener", "onInitSuccess") == 1));
        assertEquals("7", HttpUtil.channelId);
        assertEquals("1001", HttpUtil.appId);
        // the server's five areas (the built-in fallback has six) and its init config
        assertTrue(TestEnv.await(() -> SdkConfig.areas != null && SdkConfig.areas.size() == 5));
        assertTrue(TestEnv.await(() -> count("Log** SDKConfig", "init ---success") == 1));
    }

    @Test
    public void missingGoogleAppIdReportsInitFailure() throws Exception {
        TestEnv.server();
        TestEnv.freshInstall();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // an app whose resources hold no google_app_id for its package
        ZenvoNoSDK.init(new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public String getPackageName() {
                // The wrapper sits on the real application's context but reports the package name
                // android, so a lookup by this package name finds none of the game's resources.
                return "android";
            }
        });
        try {
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        } finally {
            // The real application goes back to the SDK even if building the launcher throws, so
            // later tests do not run against the wrapper.
            ZenvoNoSDK.init(app);
        }
        // Exactly one failure and one success must be in the log.
        assertEquals(1, count("SDKListener", "onInitFailure"));
        assertEquals(1, count("SDKListener", "onInitSuccess"));
        TestEnv.await(() -> count("Log** SDKConfig", "init ---success") == 1); // init's requests end here
    }

    @Test
    public void withoutStoragePermissionCheckPermissionActivityAsksThenInitsTheConfig() throws Exception {
        TestEnv.server();
        TestEnv.freshInstall();
        // With the permission denied, the launcher shows the missing-permission toast and then
        // requests two screens: the silent login first, then the permission screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals(ZenvoNoPaySdk.getStringByName("missing_sd_permssion"), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginNoScreenActivity.class.getName(), started(launcher));
        Intent ask = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), ask.getComponent().getClassName());

        // Robolectric records the permission request instead of showing a system dialog, so the
        // test reads the request back and answers it by hand.
        CheckPermissionActivity check = Robolectric.buildActivity(CheckPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // No config init has started yet, which shows that init waits for the permission.
        assertEquals(0, count("Log** SDKConfig", "init ---start"));
        // The shadow grants the permission before the result is delivered, so any later permission
        // check agrees with the answer passed in.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        check.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(check.isFinishing());
        assertTrue(TestEnv.await(() -> count("Log** SDKConfig", "init ---success") == 1));
    }

    @Test
    public void returningUserLogsInByIdUnlessTheSavedStateSaysOtherwise() throws Exception {
        // startLoggedIn has already logged in once, so the next launcher's login is the second
        // onLoginSuccess.
        TestEnv.startLoggedIn();
        UserInfo guest = ZenvoNoPaySdk.getInstance().getCurrentUser();
        // the game starts again: the saved online user logs in by user id, no login screen
        Activity launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertTrue(TestEnv.await(() -> count("SDKListener", "onLoginSuccess") == 2));
        assertNull(started(launcher));

        // With isMemory false, or with the saved user marked offline, the SDK does not log in by
        // id and opens the silent login screen instead.
        PrefsUtil.putBoolean(launcher, "isMemory", false);
        ZenvoNoSDK.Login(launcher);
        assertEquals(LoginNoScreenActivity.class.getName(), started(launcher));
        PrefsUtil.putBoolean(launcher, "isMemory", true);
        UserDao.getInstance(launcher).setOffline(guest.getUid());
        ZenvoNoSDK.Login(launcher);
        assertEquals(LoginNoScreenActivity.class.getName(), started(launcher));

        // a saved name without a token opens LoginActivity with the name filled in
        UserDao.getInstance(launcher).updateToken(guest.getUid(), "");
        ZenvoNoSDK.Login(launcher);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText name = login.findViewByName(login.getWindow().getDecorView(), "et_name");
        assertEquals(guest.getName(), name.getText().toString());
    }

    @Test
    public void frozenAccountFailsTheLoginShowsTheDialogAndClearsTheSavedToken() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        UserInfo guest = ZenvoNoPaySdk.getInstance().getCurrentUser();
        // The freeze is undone in the finally block so the guest can log in again in later tests.
        TestEnv.server().setFrozen(guest.getName(), true);
        try {
            ZenvoNoSDK.Login(launcher);
            assertTrue(TestEnv.await(() -> count("SDKListener", "onLoginFailure") == 1));
            // The silent login it opens finds the device's guest frozen too: it reports that and closes.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(LoginNoScreenActivity.class.getName(), next.getComponent().getClassName());
            Activity silent = Robolectric.buildActivity(LoginNoScreenActivity.class, next).setup().get();
            assertTrue(TestEnv.await(() -> count("SDKListener", "onLoginFailure") == 2));
            assertTrue(silent.isFinishing());
        } finally {
            TestEnv.server().setFrozen(guest.getName(), false);
        }
        // Several dialogs may have been shown; reduce keeps the last AccountFrozenDialog in the
        // list.
        AccountFrozenDialog dialog = (AccountFrozenDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AccountFrozenDialog).reduce((a, b) -> b).get();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewByName(dialog.getWindow().getDecorView(), "tv_message");
        assertEquals(ZenvoNoPaySdk.getStringByName("account_freeze"), message.getText().toString());
        // The guest stays saved in UserDao, but its token is now empty.
        assertEquals("", UserDao.getInstance(launcher).getAllUsers().get(0).getToken());
    }

    @Test
    public void pendingSwitchTokenSwitchesTheAccount() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        // A one-slot array lets the callback hand either the reply or the error text back to the
        // test thread; the wait ends when either one arrives.
        String[] reply = new String[1];
        // The modulus caps the number at eight digits, so names look like p4a12345678 and differ
        // from run to run.
        AccountApi.getInstance().register(launcher, "p4a" + System.nanoTime() % 100000000L, "secret123",
                new ResponseCallback(launcher) {
                    @Override
                    public void beginOnNetWork() {
                    }

                    @Override
                    public void onResult(int code, String data) {
                        reply[0] = data;
                    }

                    @Override
                    public void failedOnError(int code, String error) {
                        reply[0] = error;
                    }
                });
        assertTrue(TestEnv.await(() -> reply[0] != null));
        UserInfo other = UserInfo.fromJson(reply[0]);
        // as SonAccountActivity does once the player picks another account
        ZenvoNoPaySdk.getInstance().getCurrentUser().switchAccount(other.getToken());
        // onChangeUser runs a login with the switched token, which is this test's second
        // onLoginSuccess.
        ZenvoNoPaySdk.getInstance().getSdkListener().onChangeUser();
        assertTrue(TestEnv.await(() -> count("SDKListener", "onLoginSuccess") == 2));
        assertEquals(other.getName(), ZenvoNoPaySdk.getInstance().getCurrentUser().getName());
        assertEquals(other.getToken(), AccountApi.getInstance().getToken());
        assertEquals(other.getName(), UserDao.getInstance(launcher).getAllUsers().get(0).getName());
        assertEquals(ZenvoNoPaySdk.getStringByName("af_switch_succ"), ShadowToast.getTextOfLatestToast());
    }
}
