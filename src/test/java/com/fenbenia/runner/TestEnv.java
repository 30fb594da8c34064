package com.fenbenia.runner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
            server = new SdkServer(18080, APP_ID, APP_KEY);
            server.start();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (or 10 s pass) and returns its last value. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return condition.call();
    }
}
