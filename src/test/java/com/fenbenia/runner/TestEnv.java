package com.fenbenia.runner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.FloatBallMgr;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.LoginNoScreenActivity;
import com.zenvono.pay.db.SdCardDbHelper;
import com.zenvono.pay.utils.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.SdkServer;

/**
 * Test support: the SDK server replacement on the port that assets/config.ini names, started once
 * per JVM with the app id and key of the manifest's meta-data, and a wait that runs the main looper
 * while requests finish on their background threads.
 */
public final class TestEnv {
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "runner-app-key";
    private static SdkServer server;

    private TestEnv() {
    }

    public static synchronized SdkServer server() throws Exception {
        if (server == null) {
            // The port must stay the one assets/config.ini names, and the id and key those of the
            // manifest's meta-data. The server is built once and kept for the whole JVM, so
            // settings a test changes on it last until that test sets them back.
            server = new SdkServer(18080, APP_ID, APP_KEY);
            server.start();
        }
        return server;
    }

    /**
     * A fresh install in a new process: the SDK's user database (kept on external storage, which
     * outlives a test in this JVM) is removed, the user held in memory is offline, as after
     * changeAccount, and no session token, float ball or heartbeat is left from an earlier test.
     */
    public static void freshInstall() {
        // The delete result is ignored, since on the first test there is no file yet.
        new File(StorageUtil.rootDir, SdCardDbHelper.DB_NAME).delete();
        // Null before anything has logged in during this JVM.
        if (ZenvoNoPaySdk.getInstance().getCurrentUser() != null) {
            ZenvoNoPaySdk.getInstance().getCurrentUser().setStatus(0);
        }
        AccountApi.getInstance().setToken(null);
        ZenvoNoPaySdk.floatingBallShown = false;
        FloatBallMgr.getInstance().destroy();
    }

    /**
     * Starts the game as a player does on a fresh install (storage permission granted, the
     * launcher, the SDK's silent login screen) and returns the launcher once the SDK reports the
     * new guest logged in.
     */
    public static Activity startLoggedIn() throws Exception {
        server();
        freshInstall();
        // Granted before the launcher is built, so the SDK can open its database on external
        // storage at startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        await(() -> {
            Intent next = shadowOf(launcher).getNextStartedActivity();
            // Each poll takes one started intent off the queue. One that is not the login screen
            // is dropped here.
            if (next != null && LoginNoScreenActivity.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildActivity(LoginNoScreenActivity.class, next).setup();
            }
            return ZenvoNoSDK.isLogin();
        });
        if (!ZenvoNoSDK.isLogin()) {
            throw new AssertionError("the silent login did not log a user in");
        }
        return launcher;
    }

    /** Runs the main looper until the condition holds (or 10 s pass) and returns its last value. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 25 ms is at least 10 s. Looper work and the checks add to that.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        // One last check after the final sleep, so a condition met in that sleep still counts.
        return condition.call();
    }
}
