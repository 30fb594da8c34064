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
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.LoginNoScreenActivity;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (the README's start command): the server replacement, then GameApplication
 * and the launcher activity as Android starts them; prints the screen that shows and saves a PNG.
 * On a fresh install the silent login registers a guest, keeps it in UserDao, starts the float ball
 * and syncs the VIP status with the guest's token.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherInitsTheSdkAndLogsInSilentlyOnAFreshInstall() throws Exception {
        TestEnv.server();
        TestEnv.freshInstall();
        // The storage permission is granted first; without it the launcher also starts
        // CheckPermissionActivity and config init waits for the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // Init ends asynchronously, so the started screen is only read once onInitSuccess is in
        // the log.
        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("SDKListener").stream()
                .anyMatch(l -> l.msg.equals("onInitSuccess"))));
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
        // not see it again.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginNoScreenActivity.class.getName(), next.getComponent().getClassName());

        System.out.println("Screen shown: " + LoginNoScreenActivity.class.getSimpleName());
        // Robolectric records the intent but never starts it; building the activity from it runs
        // the silent login.
        ActivityController<LoginNoScreenActivity> login =
                Robolectric.buildActivity(LoginNoScreenActivity.class, next).setup();
        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("SDKListener").stream()
                .anyMatch(l -> l.msg.equals("onLoginSuccess"))));
        UserInfo guest = ZenvoNoPaySdk.getInstance().getCurrentUser();
        // On a fresh install the guest is the only saved user, so it is at index 0.
        UserInfo saved = UserDao.getInstance(launcher).getAllUsers().get(0);
        assertEquals(guest.getName(), saved.getName());
        assertEquals(guest.getToken(), saved.getToken());
        assertTrue(ZenvoNoPaySdk.floatingBallShown);
        // the VIP status reaches the game's RequestADListener only if the request carried the token
        assertTrue(TestEnv.await(() -> ShadowLog.getLogsForTag("RequestADListener").stream()
                .anyMatch(l -> l.msg.startsWith("succeedOnResult"))));
        // The silent login screen closes itself once it succeeds; the test then ends its lifecycle
        // before the window snapshot is taken.
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
        System.out.println("Logged in; screen shown: " + launcher.getClass().getSimpleName());
        // The target folder has to exist, or FileOutputStream throws FileNotFoundException.
        save(launcher.getWindow().getDecorView(), new File("target/screen.png"));
    }

    /** Draws every window on the screen (the activity's, then the SDK's own, e.g. the float ball) as a player sees them. */
    static void save(View screen, File file) throws Exception {
        // A view that has not been laid out has width or height 0, and createBitmap throws on 0;
        // the size floor is 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            int[] at = new int[2];
            // Each root window is drawn at its own screen offset; save and restore keep one
            // window's translate from adding to the next.
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
