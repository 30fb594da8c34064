package com.fenbenia.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvono.pay.activity.LoginNoScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (the README's start command): the server replacement, then GameApplication
 * and the launcher activity as Android starts them; prints the screen that shows and saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherInitsTheSdkAndLogsInSilentlyOnAFreshInstall() throws Exception {
        TestEnv.server();
        TestEnv.freshInstall();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("SDKListener").stream()
                .anyMatch(l -> l.msg.equals("onInitSuccess"))));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginNoScreenActivity.class.getName(), next.getComponent().getClassName());

        System.out.println("Screen shown: " + LoginNoScreenActivity.class.getSimpleName());
        Robolectric.buildActivity(LoginNoScreenActivity.class, next).setup();
        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("SDKListener").stream()
                .anyMatch(l -> l.msg.equals("onLoginSuccess"))));
        System.out.println("Logged in; screen shown: " + launcher.getClass().getSimpleName());
        save(launcher.getWindow().getDecorView(), new File("target/screen.png"));
    }

    static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
