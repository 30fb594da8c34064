/*
 * Runs the float ball through one game session: the test logs in through the silent login screen,
 * finds the ball among the views added to the launcher's window manager, and sends it touch events
 * to drag, dock and tap it. Docking and the slide half off the edge are timed, so the main looper
 * is advanced by fixed amounts before params.x is read. The heartbeat step needs a message and a
 * broadcast on the server replacement, which are added and cleared again. Pausing and resuming the
 * activity shows the ball leaving and coming back with the game.
 */
package com.fenbenia.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvono.pay.FloatBallMgr;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.activity.LoginNoScreenActivity;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.RedPointView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;
import java.util.List;

import stubserver.SdkServer;

/**
 * The float ball after login: shown on the game's window, dragged and docked at the edge, tapped to
 * open the user centre, the red point and the marquee from the heartbeat, hidden on pause and
 * shown again on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @Test
    public void ballShowsDocksOpensTheMenuShowsHeartbeatNewsAndFollowsTheGamesLifecycle() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.freshInstall();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity launcher = game.get();
        // Robolectric records started activities without creating them, so the loop builds the
        // silent login screen itself once the launcher asks for it, and stops when the SDK reports
        // a login.
        assertTrue(TestEnv.await(() -> {
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null && LoginNoScreenActivity.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildActivity(LoginNoScreenActivity.class, next).setup();
            }
            return ZenvoNoSDK.isLogin();
        }));

        View ball = ballIn(launcher);
        assertNotNull("the ball is on the game's window", ball);
        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ((View) ball.getParent()).getLayoutParams();
        int screenWidth = launcher.getResources().getDisplayMetrics().widthPixels;

        // drag towards the right half: the ball follows the finger, then docks on the right edge
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        // params.x equals the finger's travel from its down point, screenWidth - 100 - 10; on a
        // 480 px wide screen that is 370.
        touch(ball, MotionEvent.ACTION_MOVE, screenWidth - 100, 400);
        assertEquals(screenWidth - 100 - 10, params.x);
        touch(ball, MotionEvent.ACTION_UP, screenWidth - 100, 400);
        // Lifting the finger in the right half starts the dock. 2.5 s of main-looper time lets it
        // finish, and the width check makes sure the ball is laid out before its width is used in
        // the sum.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(ball.getWidth() > 0);
        assertEquals(screenWidth - ball.getWidth(), params.x);
        // left alone, it slides half off the edge
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        // After 5.5 s more, only half the ball is on screen: a 60 px ball on a 480 px screen moves
        // from x 420 to 450.
        assertEquals(screenWidth - ball.getWidth() / 2, params.x);

        // a tap opens the menu, the user centre
        touch(ball, MotionEvent.ACTION_DOWN, 300, 400);
        // The up event is 2 px and 1 px from the down event, a move small enough to count as a tap
        // rather than a drag.
        touch(ball, MotionEvent.ACTION_UP, 302, 401);
        Intent menu = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UCenterActivity.class.getName(), menu.getComponent().getClassName());

        // the heartbeat brings an unread message and a broadcast
        String user = ZenvoNoPaySdk.getInstance().getCurrentUser().getUsername();
        server.addMessage(user, "Welcome " + System.nanoTime(), 2, "", "<p>hi</p>");
        server.addBroadcast("Double gold this weekend", 5);
        try {
            // The count is read before the heartbeat starts, so the wait asks for exactly one
            // more, whatever earlier tests left.
            int before = FloatBallMgr.getInstance().getMessageCount();
            FloatBallMgr.getInstance().startHeartbeat();
            assertTrue(TestEnv.await(() -> FloatBallMgr.getInstance().getMessageCount() == before + 1));
            assertEquals(View.VISIBLE, redPoint((ViewGroup) ball.getParent()).getVisibility());
            TextView marquee = null;
            // The marquee is the tv_content view of whichever window holds one; if several do, the
            // last one wins.
            for (View view : windowViews(launcher)) {
                if (view.findViewById(ResourceUtil.getId(launcher, "tv_content")) != null) {
                    marquee = view.findViewById(ResourceUtil.getId(launcher, "tv_content"));
                }
            }
            assertNotNull("the broadcast shows", marquee);
            assertEquals("Double gold this weekend", marquee.getText().toString());
        } finally {
            // The broadcast is cleared even when an assertion fails, so it cannot show up in later
            // tests on the same server.
            server.clearBroadcasts();
        }

        game.pause();
        assertFalse(ZenvoNoPaySdk.floatingBallShown);
        assertEquals(null, ballIn(launcher));
        game.resume();
        assertTrue(ZenvoNoPaySdk.floatingBallShown);
        assertNotNull(ballIn(launcher));
    }

    private static List<View> windowViews(Activity activity) {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /**
     * Returns the first window view holding the ball's image view, or null when there is none,
     * which is what the check after pause expects.
     */
    private static View ballIn(Activity activity) {
        for (View view : windowViews(activity)) {
            View ball = view.findViewById(ResourceUtil.getId(activity, "iv_float_ball"));
            if (ball != null) {
                return ball;
            }
        }
        return null;
    }

    /**
     * Only direct children of the ball's layout are searched; if none is a RedPointView, the test
     * fails.
     */
    private static View redPoint(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RedPointView) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no red point");
    }

    /**
     * Builds an event with the current uptime and no meta state, sends it straight to
     * dispatchTouchEvent, and then returns it to the pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
