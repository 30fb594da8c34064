/*
 * Shows a draggable floating ball as an extra window over the current Activity, and runs a
 * periodic heartbeat that drives its red badge and a broadcast banner. show() builds the ball
 * once, places it at its saved edge position and starts a 5-second idle timer on the Handler.
 * Touch events drag the ball, then either open UCenterActivity or snap it to the nearer edge. When
 * the idle message fires, the ball slides half off screen. The heartbeat TimerTask posts counters
 * to the server, and each reply refreshes the badge flags and may show a banner window, which
 * closes itself after a while.
 */
package com.zenvono.pay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.PrefsUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.AlwaysMarqueeTextView;
import com.zenvono.pay.view.RedPointView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatBallMgr implements Handler.Callback, View.OnClickListener, View.OnTouchListener {
    /**
     * Which screen edge the ball sits on; passed to the red point so its tip is laid out on the
     * inner side.
     */
    public enum Side {
        left, right
    }

    /**
     * Passed unchanged with every heartbeat request.
     */
    private static String[] headers = new String[] {"User-Agent", "", "Accept-Language", "", "Cookie", ""};

    /**
     * Lazily created by getInstance(); all callers share this one manager and its window state.
     */
    static FloatBallMgr instance;
    Activity activity;
    WindowManager windowManager;
    View broadcastView;
    WindowManager.LayoutParams layoutParams;
    /**
     * Display size in pixels, read once when the ball is first built; all snapping and clamping
     * uses these values.
     */
    float screenWidth, screenHeight;
    ValueAnimator hideAnimator;
    ValueAnimator adjustAnimator;
    /**
     * Window position computed during a drag: raw finger position minus the touch point inside the
     * ball.
     */
    float offsetX, offsetY;
    private float downY;
    private ImageView ballView;
    private RelativeLayout ballLayout;
    private Handler handler;
    private RedPointView redPointView;
    /**
     * isHidden is true once moveToEdge has finished sliding the ball half off screen; touches and
     * clicks check it to restore the normal image and position.
     */
    private boolean isHidden, hasMessage, hasGift;
    private int orientation, messageCount, giftCount;
    private float rawX, rawY;
    /**
     * Raw screen point of ACTION_DOWN, compared with the last raw point on ACTION_UP to tell a tap
     * from a drag.
     */
    private float rawDownX, rawDownY;
    private float downX;
    /**
     * Idle time in milliseconds before Handler message 0 slides the ball to the edge.
     */
    private final int hideDelay = 5000;
    public boolean enabled = false;
    /**
     * Duration and tension of the overshoot snap after a drag; show() switches to 1000 ms and 3 in
     * portrait.
     */
    private int moveDuration = 2000;
    private float overshootTension = 1.5f;
    /**
     * Starts from the SdkConfig value, grows by 300000 ms on each heartbeat and is reset in
     * destroy().
     */
    private int onlineTime = SdkConfig.getNegativeIntervalMillis();
    private int heartbeatCount = 0;
    /**
     * Timer(true) runs on a daemon thread, so it never keeps the process alive; destroy() cancels
     * it and nulls it.
     */
    private Timer heartbeatTimer;
    private boolean broadcastShowing = false;

    private FloatBallMgr() {
        // Created here so that startHeartbeat() works before any destroy(); startHeartbeat()
        // re-creates it after destroy().
        heartbeatTimer = new Timer(true);
    }

    public static FloatBallMgr getInstance() {
        if (instance == null) {
            instance = new FloatBallMgr();
        }
        return instance;
    }

    /**
     * The view tree is built only while ballLayout is null, that is, on the first call or after
     * destroy(). Later calls re-add the same layout with the stored activity and params. If the
     * layout is still attached, addView throws, and the exception is only logged.
     */
    public void show(Activity activity) {
        if (this.ballLayout == null) {
            this.activity = activity;
            DisplayMetrics dm;
            dm = this.activity.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Orientation at build time is stored so that hide() can skip saving coordinates
            // measured against the other screen shape.
            orientation = this.activity.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                moveDuration = 1000;
                overshootTension = 3f;
            }

            this.handler = new Handler(this);
            ballLayout = (RelativeLayout) ResourceUtil.inflateLayout(this.activity, "window_float_ball");
            ballLayout.setVisibility(View.GONE);
            ballView = (ImageView) ResourceUtil.findViewByName(this.activity, ballLayout, "iv_float_ball");
            ballView.setImageResource(ResourceUtil.getDrawableId(this.activity, "ic_float_ball_nor"));
            // The red point must exist before initParams(), which sets its side and visibility.
            redPointView = new RedPointView(this.activity, ballView);
            ballView.setOnClickListener(this);
            ballView.setOnTouchListener(this);
            windowManager = this.activity.getWindowManager();
            initParams();
        }

        try {
            LogUtil.e("FloatBallMgr", "添加悬浮球");
            windowManager.addView(ballLayout, layoutParams);
            ballLayout.setVisibility(View.VISIBLE);
            ZenvoNoPaySdk.floatingBallShown = true;
            // Arms the idle slide; onTouch and onClick remove message 0 while the user interacts.
            handler.sendEmptyMessageDelayed(0, hideDelay);
        } catch (Exception e) {
            LogUtil.e("FloatBallMgr", e);
        }
    }

    /**
     * Window params for the ball: a square window of DensityUtil.dpToPx(activity, 45) pixels
     * anchored top-left. The saved x is snapped to the nearer edge and the saved y is validated.
     */
    private void initParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input with the Activity; FLAG_LAYOUT_NO_LIMITS lets the
        // ball be placed partly off screen when it is hidden.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager
                .LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity =
                Gravity.LEFT | Gravity.TOP;
        layoutParams.width = DensityUtil.dpToPx(activity, 45);
        layoutParams.height = layoutParams.width;
        layoutParams.x = PrefsUtil.getInt(activity, "lastX", 0);

        // Snaps the stored x to an edge. For example, with screenWidth 1080 and width 135, a saved
        // x of 700 becomes 945 and a saved x of 300 becomes 0.
        if (layoutParams.x < (screenWidth / 2)) {
            layoutParams.x = 0;

            if (redPointView != null) {
                redPointView.setTipLayoutParams(Side.left);
            }
        } else {
            layoutParams.x = (int) (screenWidth - layoutParams.width);

            if (redPointView !=
                    null) {
                redPointView.setTipLayoutParams(Side.right);
            }
        }

        updateRedPoint();

        // The default y centres the ball vertically: (1920 - 135) / 2 = 892 on a 1920 px screen.
        layoutParams.y = PrefsUtil.getInt(activity, "lastY", (int) (screenHeight -
                layoutParams.height) / 2);

        // A saved y outside 0..screenHeight, for example one from a taller screen, falls back to
        // the centre.
        if (layoutParams.y < 0 || layoutParams.y > screenHeight) {
            layoutParams.y = (int) (screenHeight - layoutParams.height) / 2;
        }

        LogUtil.e("FloatBallMgr", "initParams--x: " + layoutParams.x);
        LogUtil.e("FloatBallMgr", "initParams--y: " + layoutParams.y);
    }

    /**
     * Schedules a task that runs at once and then every 5 minutes. Each call adds another task to
     * the same timer.
     */
    public void startHeartbeat() {
        LogUtil.e("FloatBallMgr", "开始timer");

        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer(true);
        }

        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Post-increment: the first run logs 0 and leaves the count at 1, so the count
                // equals the number of beats sent so far.
                LogUtil.e("FloatBallMgr", "心跳次数:" + heartbeatCount++);
                LogUtil.e("FloatBallMgr",
                        "心跳的间隔时间为:" + SdkConfig.getIntervalMillis() + "(单位为毫秒)");
                onlineTime += 1000 * 60 * 5;
                LogUtil.e("FloatBallMgr", "在线时长" + heartbeatCount + "分钟");
                heartbeat();

                // The count first exceeds 1 on the second run, 5 minutes after start. The report
                // goes out only when setNewFor5 returns true, so it is sent once per user mark.
                if (heartbeatCount > 1 &&
                        !UserDao.getInstance(ZenvoNoPaySdk.getContext()).isNewFor5
                                (ZenvoNoPaySdk.getInstance().getCurrentUser())) {
                    if (UserDao
                            .getInstance(ZenvoNoPaySdk.getContext()).setNewFor5(ZenvoNoPaySdk.getInstance().getCurrentUser())) {
                        NoticeUtil.reportStayFiveMinutes(ZenvoNoPaySdk.getInstance().getCurrentUser());
                    }
                }

                // The count first exceeds 3 on the fourth run, 15 minutes after start; the report
                // is gated by setNewFor15 in the same way.
                if (heartbeatCount > 3 &&
                        !UserDao.getInstance(ZenvoNoPaySdk.getContext()).isNewFor15(ZenvoNoPaySdk
                                .getInstance
                                        ().getCurrentUser())) {
                    if (UserDao
                            .getInstance(ZenvoNoPaySdk.getContext()).setNewFor15(ZenvoNoPaySdk.getInstance().getCurrentUser())) {
                        NoticeUtil.reportStayFifteenMinutes(ZenvoNoPaySdk.getInstance().getCurrentUser());
                    }
                }
            }
        }, 0, 1000 * 60 * 5);
    }

    /**
     * Does nothing unless the SDK flag says the ball is shown. It removes the idle message, saves
     * the position, detaches the window and stops both animators.
     */
    public void hide(Activity activity) {
        if (ZenvoNoPaySdk.floatingBallShown) {
            LogUtil.e("FloatBallMgr", "悬浮被移除");

            if (handler != null && handler.hasMessages(0)) {
                handler.removeMessages(0);
            }

            if (ballLayout != null) {
                // The position is saved only in the orientation the ball was built in, so a
                // landscape x is not later read against portrait widths.
                if (activity.getResources().getConfiguration().orientation == orientation) {
                    PrefsUtil.saveInt(activity, "lastX", layoutParams.x);
                    PrefsUtil.saveInt(activity, "lastY", layoutParams.y);
                }

                try {
                    // removeViewImmediate runs before the animators are cancelled. The update
                    // listeners check isAttached(), which only looks at the Activity, so they
                    // would otherwise still call updateViewLayout.
                    windowManager.removeViewImmediate(ballLayout);

                    if (hideAnimator != null && hideAnimator.isStarted()) {
                        hideAnimator.cancel();
                    }

                    if (adjustAnimator != null && adjustAnimator.isStarted()) {
                        adjustAnimator.cancel();
                    }

                    // Cleared only after a removal without an exception; if removal throws, the
                    // flag stays true and a later hide() tries again.
                    ZenvoNoPaySdk.floatingBallShown = false;
                } catch (java.lang.Exception e) {
                    LogUtil.e("FloatBallMgr", e);
                }
            }
        }
    }

    /**
     * Shared teardown for the banner window; the null check makes repeated calls harmless.
     */
    private void removeBroadcast() {
        if (broadcastView != null) {
            windowManager.removeViewImmediate(broadcastView);
            broadcastView = null;
            broadcastShowing = false;
        }
    }

    /**
     * Resets per-session state: the banner is removed, ballLayout is dropped so the next show()
     * rebuilds the views, and the heartbeat timer and counters start over.
     */
    public void destroy() {
        removeBroadcast();
        ballLayout = null;
        LogUtil.e("FloatBallMgr", "停止timer");

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
            heartbeatTimer = null;
        }

        onlineTime = SdkConfig.getNegativeIntervalMillis();
        heartbeatCount = 0;
    }

    /**
     * Snaps the ball to the edge nearer its centre with an overshoot animation. For example, x 400
     * with width 135 gives a centre of 467, which is below 540 on a 1080 px screen, so the ball
     * goes to 0.
     */
    private void adjustPosition() {
        LogUtil.e("FloatBallMgr", "adjustFloatballPos");
        final int destX;

        if (layoutParams.x + ballView.getWidth() / 2 < screenWidth / 2) {
            destX = 0;

            if (redPointView != null) {
                redPointView.setTipLayoutParams(Side.left);
            }
        } else {
            destX = (int) screenWidth - ballView.getWidth();

            if (redPointView != null) {
                redPointView.setTipLayoutParams(Side.right);
            }
        }

        adjustAnimator = ValueAnimator.ofFloat(layoutParams.x, destX);
        adjustAnimator.setDuration(moveDuration);
        // The overshoot makes the ball pass its destination briefly, so x can leave
        // 0..screenWidth-width during the animation before it settles.
        adjustAnimator.setInterpolator(new OvershootInterpolator(overshootTension));
        adjustAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                layoutParams.x = (int) value;

                if (ballLayout != null && isAttached()) {
                    try {
                        windowManager.updateViewLayout(ballLayout, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        adjustAnimator.start();
        // Snapping counts as visible again, and the idle timer restarts so the ball slides away 5
        // s after release.
        isHidden = false;
        handler.sendEmptyMessageDelayed(0, hideDelay);
    }

    /**
     * Returning true consumes every event, so the OnClickListener never fires from touches; taps
     * reach onClick() only through the ACTION_UP path below.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops a running snap and the idle timer, so the finger takes control of the
        // position at once.
        if (adjustAnimator != null) {
            adjustAnimator.cancel();
        }

        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }

        // The half-hidden image is swapped back on the first touch; isHidden itself is cleared
        // later by adjustPosition or openUCenter.
        if (isHidden) {
            ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_nor"));
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_nor"));
                LogUtil.i("FloatBallMgr", "触发事件---up");
                //放宽矫正，用户偏移了一点，也认为是点击事件
                float offset = DensityUtil.dpToPx(activity, 5);

                // The tap test is a square of plus or minus offset around the down point. With
                // offset 10 px, a release at (505, 808) after a down at (500, 800) is a click; a
                // release at (520, 800) is a drag and snaps.
                if (rawDownX >= rawX - offset && rawDownX <= rawX + offset
                        && rawDownY >= rawY - offset && rawDownY <= rawY + offset) {
                    onClick(ballView);
                    break;
                }

                adjustPosition();
                break;

            case MotionEvent.ACTION_DOWN:
                LogUtil.i("FloatBallMgr", "----down---");
                // getX/getY are relative to the ball, so the window origin during a move is the
                // raw point minus this offset.
                downX = event.getX();
                downY = event.getY();
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                // rawX/rawY start equal to the down point, so a tap with no ACTION_MOVE passes the
                // click test.
                rawX = event.getRawX();
                rawY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_pre"));
                LogUtil.i("FloatBallMgr", "---move--");
                rawX = event.getRawX();
                rawY = event.getRawY();
                // For example, a down at local (20, 30) and a move to raw (500, 800) put the
                // window at (480, 770), keeping the same spot under the finger.
                offsetX = rawX - downX;
                offsetY = rawY - downY;

                // Moves that would put the top outside 0..screenHeight-height are dropped whole,
                // including the x change, so the ball stops at the top and bottom limits.
                if ((offsetY < 0) || (offsetY >= (screenHeight - layoutParams
                        .height))) {
                    break;
                }

                LogUtil.i("FloatBallMgr", "curX--->" + offsetX);
                LogUtil.i("FloatBallMgr", "curY--->" + offsetY);
                layoutParams.x = (int) offsetX;
                layoutParams.y = (int) offsetY;

                if (isAttached() && ballLayout
                        != null) {
                    try {
                        windowManager.updateViewLayout(ballLayout, layoutParams);
                    } catch (Exception e) {
                    }
                }

                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Reached from the ACTION_UP tap test with ballView. The idle timer is not re-armed here,
        // so the ball stays put while the user centre opens.
        if (v == ballView) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }

            // If UCenterActivity is already in the foreground, the tap does nothing, so a second
            // copy is not started.
            if (AppUtil.isAppOnForeground(activity, UCenterActivity.class.getSimpleName())) {
                return;
            }

            LogUtil.i("FloatBallMgr", "弹菜单");

            if (isHidden) {
            }

            int destX = 0;

            // Target x if the ball is half hidden: 0 on the left, or screenWidth minus
            // DensityUtil.dpToPx(activity, 44) on the right.
            if (layoutParams.x < (screenWidth / 2)) {
                destX = 0;
            } else {
                destX = (int) screenWidth - DensityUtil.dpToPx(activity, 44);
                LogUtil.e("FloatBallMgr", "mWidthPixels:" + screenWidth);
                LogUtil.e("FloatBallMgr", "destX:" + destX);
            }

            openUCenter(destX);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs when the idle message 0 fires, hideDelay (5 s) after the last touch or slide.
        // It slides the ball half off its nearer edge. For example, with a 90 px ball on a 1080 px
        // screen, the target is -45 on the left or 1035 on the right.
        moveToEdge(layoutParams.x < (screenWidth / 2) ? -ballView.getWidth() / 2 : (int)
                screenWidth - ballView.getWidth() / 2);
        return true;
    }

    /**
     * Brings a half-hidden ball straight to destX with no animation, then starts UCenterActivity.
     * The pressed image stays until the next touch replaces it.
     */
    private void openUCenter(int destX) {
        if (isHidden) {
            layoutParams.x = destX;

            if (isAttached()) {
                try {
                    windowManager.updateViewLayout(ballLayout, layoutParams);
                } catch (Exception e) {
                }
            }

            isHidden = false;
        }

        Intent intent = new Intent(activity, UCenterActivity.class);
        activity.startActivity(intent);
        ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_pre"));
    }

    /**
     * Slides the ball to destX in 200 ms. It skips the slide if the ball is already hidden or the
     * SDK flag says it is not shown, so repeated idle messages have no effect.
     */
    private void moveToEdge(final int destX) {
        LogUtil.e("FloatBallMgr", "移动距离:" + destX);
        LogUtil.e("FloatBallMgr", "isHide:" + isHidden);

        if (!isHidden && ZenvoNoPaySdk.floatingBallShown) {
            LogUtil.e("FloatBallMgr", "destX:" + destX);
            LogUtil.e("FloatBallMgr", "mWMParams.x:" + layoutParams.x);
            hideAnimator = ValueAnimator.ofFloat(layoutParams.x, destX);
            hideAnimator.setDuration(200);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    layoutParams.x = (int) value;

                    // The running checks skip layout updates from frames delivered after the
                    // animator has been stopped.
                    if (ballLayout != null && isAttached() && animation.isRunning() && animation !=
                            null && hideAnimator.isRunning() && hideAnimator != null) {
                        try {
                            windowManager.updateViewLayout(ballLayout, layoutParams);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On the left side the window returns to x 0 and only the half-ball image
                    // suggests hiding, since the negative x is undone. On the right the window
                    // stays at screenWidth - width/2. Android also calls onAnimationEnd after
                    // cancel(), so a cancelled slide still sets isHidden.
                    if (destX <= 0) {
                        if (destX < 0) {
                            layoutParams.x = 0;

                            try {
                                if (ballLayout != null && isAttached()) {
                                    windowManager.updateViewLayout(ballLayout, layoutParams);
                                }
                            } catch (Exception e) {
                            }
                        }

                        ballView.setImageResource(ResourceUtil.getDrawableId(activity,
                                "ic_float_inner_off_left"));
                        isHidden = true;
                    } else {
                        ballView.setImageResource(ResourceUtil.getDrawableId(activity,
                                "ic_float_inner_off_right"));
                        isHidden = true;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            hideAnimator.start();
        }
    }

    /**
     * True while an Activity is held and not finishing; it does not ask the WindowManager whether
     * the ball is attached.
     */
    public boolean isAttached() {
        return this.activity != null && !this.activity.isFinishing();
    }

    private void heartbeat() {
        requestHeartbeat();
    }

    /**
     * Sends one heartbeat with the current interval, count and headers. On code 1, the JSON reply
     * sets the badge state and may trigger a banner. A missing "message", "gift_num" or
     * "broadcast" key throws a JSONException, which is caught and printed, so the later steps are
     * skipped.
     */
    private void requestHeartbeat() {
        AccountApi.getInstance().sendHeartbeat(activity, SdkConfig.getIntervalMillis(),
                heartbeatCount, headers, new ResponseCallback(activity) {
                    @Override
                    public void onResult(int code, String response) {
                        try {
                            if (code == 1) {
                                JSONObject object = new JSONObject(response);
                                int messageNum = object.getInt("message");
                                int giftNum = object.getInt("gift_num");

                                // Counts of zero or below clear the flag and the count; for
                                // example "message": 0 hides the message part of the badge.
                                if (messageNum > 0) {
                                    LogUtil.e(logTag, "有新消息");
                                    hasMessage = true;
                                    messageCount = messageNum;
                                } else {
                                    hasMessage = false;
                                    messageCount = 0;
                                }

                                if (giftNum > 0) {
                                    LogUtil.e(logTag, "有新礼包");
                                    hasGift = true;
                                    giftCount = giftNum;
                                } else {
                                    hasGift = false;
                                    giftCount = 0;
                                }

                                updateRedPoint();
                                parseBroadcast(object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beginOnNetWork() {
                    }

                    @Override
                    public void failedOnError(int code, String msg) {
                        LogUtil.e(logTag, "心跳请求失败");
                    }
                });
    }

    /**
     * The badge is shown when there is either a message or a gift, and hidden only when both flags
     * are false.
     */
    public void updateRedPoint() {
        if (redPointView != null) {
            if (hasGift || hasMessage) {
                redPointView.show();
            } else {
                redPointView.hide();
            }
        }
    }

    public boolean getHasMessage() {
        return hasMessage;
    }

    public boolean getHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int count) {
        this.messageCount = count;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int count) {
        this.giftCount = count;
    }

    /**
     * Rebuilds both flags from the counts, for callers that changed the counts with the setters: a
     * count of 0 or less clears a flag and a positive count sets it, and then the badge is
     * redrawn.
     */
    public void refreshRedPoints() {
        if (getMessageCount() <= 0) {
            setHasMessage(false);
        } else if (getMessageCount() > 0) {
            setHasMessage(true);
        }

        if (getGiftCount() <= 0) {
            setHasGift(false);
        } else if (getGiftCount() > 0) {
            setHasGift(true);
        }

        LogUtil.e("FloatBallMgr", "新礼包的数量：" + getGiftCount());
        LogUtil.e("FloatBallMgr", "新消息的数量：" + getMessageCount());
        updateRedPoint();
    }

    /**
     * Shows one banner at a time; a call while one is showing is ignored, not queued. The close
     * button, the delayed runnable and removeBroadcast() all clear broadcastView, so whichever
     * runs first removes the window and the rest do nothing.
     */
    public void showBroadcast(String content, int delay) {
        if (broadcastShowing) {
            return;
        }

        broadcastView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity,
                "window_broadcast"), null);
        AlwaysMarqueeTextView textView = (AlwaysMarqueeTextView) broadcastView
                .findViewById(ResourceUtil.getId(activity, "tv_content"));
        textView.setText(content);
        ImageView iv_close = (ImageView) broadcastView.findViewById(ResourceUtil.getId
                (activity, "iv_close"));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (broadcastView != null) {
                    windowManager.removeViewImmediate(broadcastView);
                    broadcastView = null;
                    broadcastShowing = false;
                }
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // In portrait the banner wraps its content 80 units below the top; in landscape it is
        // fixed at 360 units wide and sits 40 units down.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.y = DensityUtil.dpToPx(activity, 80);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            params.y = DensityUtil.dpToPx(activity, 40);
            params.width = DensityUtil.dpToPx(activity, 360);
        }

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(broadcastView, params);
        broadcastShowing = true;
        // delay is in seconds; for example, a closeTime of 60 removes the banner after 60000 ms
        // unless it was closed first.
        broadcastView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (broadcastView != null) {
                    windowManager.removeViewImmediate(broadcastView);
                    broadcastView = null;
                    broadcastShowing = false;
                }
            }
        }, delay * 1000);
        LogUtil.e("FloatBallMgr", "广播的显示时间" + delay + "秒");
    }

    /**
     * Joins the "content" of every entry with no separator and adds up their "close_time" values.
     * An empty array shows nothing.
     */
    private void parseBroadcast(JSONObject json) throws Exception {
        StringBuilder sb = new StringBuilder();
        JSONArray array = json.getJSONArray("broadcast");

        int closeTime = 0;

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String content = object.getString("content");
                sb.append(content);
                closeTime += object.getInt("close_time");
            }

            LogUtil.e("FloatBallMgr", "广播内容为：" + sb.toString());

            // The total is capped at 60 s, and 0 also becomes 60. For example, entries of 10 and
            // 20 give 30 s, while 40 and 30 give 70, which is then set to 60.
            if (closeTime >= 60 || closeTime == 0) {
                closeTime = 60;
            }

            showBroadcast(sb.toString(), closeTime);
        }
    }
}
