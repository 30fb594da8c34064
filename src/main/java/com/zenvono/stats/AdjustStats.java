/*
 * Sends account and payment events to the Adjust SDK through a singleton that is created lazily.
 * init starts Adjust in sandbox mode when the SDK is in debug mode and in production mode
 * otherwise, and the resume and pause hooks forward to Adjust. Each public event method uses a
 * fixed key, which newEvent turns into an Adjust event carrying the token from AdjustEvent.events.
 * Keys without a configured token are logged and dropped, so each tracking path checks for null
 * before adding parameters.
 */
package com.zenvono.stats;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AdjustEvent;

import java.util.Map;

/**
 * Adjust 分析: 事件 key 与 NoticeUtil 上报的事件名一致 (a1 ~ a10, 开发者自定义事件 c1 ~ c20),
 * 对应的 Adjust 事件 token 由 AdjustEvent 从 assets/adjustevent.json 读取.
 */
public class AdjustStats {

    private static final String TAG = "AdjustStats";

    private static AdjustStats instance;

    private AdjustStats() {
    }

    public static AdjustStats getInstance() {
        // Created on the first call, with no locking.
        if (instance == null) {
            instance = new AdjustStats();
        }
        return instance;
    }

    /**
     * 初始化.
     */
    public void init(Application context) {
        // The environment is chosen once here, from the SDK's debug flag at the time init runs.
        String environment = ZenvoNoPaySdk.isDebugMode() ? AdjustConfig.ENVIRONMENT_SANDBOX
                : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Adjust.onCreate(new AdjustConfig(context, environment));
    }

    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    /**
     * 按事件 key 查找 token, 未配置的事件不上报.
     */
    private com.adjust.sdk.AdjustEvent newEvent(String eventKey) {
        // A linear scan where the first entry with a matching key and a non-empty token wins; an
        // entry with an empty token is skipped, so a later entry with the same key can still
        // match.
        for (AdjustEvent event : AdjustEvent.events) {
            if (event.getEventKey().equals(eventKey) && !TextUtils.isEmpty(event.getEventToken())) {
                return new com.adjust.sdk.AdjustEvent(event.getEventToken());
            }
        }
        Log.e(TAG, "adjustevent.json 中没有事件: " + eventKey);
        return null;
    }

    /**
     * 上报用户事件, 附带用户id.
     */
    private void trackUserEvent(String eventKey, UserInfo userInfo) {
        com.adjust.sdk.AdjustEvent event = newEvent(eventKey);
        if (event != null) {
            // userInfo must be non-null, because its id is read before tracking.
            event.addCallbackParameter("user_id", userInfo.getId());
            Adjust.trackEvent(event);
        }
    }

    /**
     * 上报支付事件, 附带用户id, 订单号与金额.
     */
    private void trackPayEvent(String eventKey, OrderInfo orderInfo, UserInfo userInfo) {
        com.adjust.sdk.AdjustEvent event = newEvent(eventKey);
        if (event != null) {
            event.addCallbackParameter("user_id", userInfo.getId());
            event.addCallbackParameter("order_id", orderInfo.getGenerateOrderId());
            try {
                // Revenue is reported in TWD. A payAmount that does not parse as a double is
                // logged, and the event is still sent without revenue. For example, "30" gives
                // 30.0, while "" throws NumberFormatException, which is caught here.
                event.setRevenue(Double.parseDouble(orderInfo.getPayAmount()), "TWD");
            } catch (Exception e) {
                Log.e(TAG, "金额无法解析: " + orderInfo.getPayAmount());
            }
            Adjust.trackEvent(event);
        }
    }

    /** 登陆 */
    public void LoginStats(UserInfo userInfo) {
        trackUserEvent("a1", userInfo);
    }

    /** 注册 */
    public void RegisterStats(UserInfo userInfo) {
        trackUserEvent("a2", userInfo);
    }

    /** 支付 */
    public void payStats(OrderInfo orderInfo, UserInfo userInfo) {
        trackPayEvent("a3", orderInfo, userInfo);
    }

    /** 注销登录 */
    public void removalogin(UserInfo userInfo) {
        trackUserEvent("a4", userInfo);
    }

    /** facebook账号注册 */
    public void facebookRegis(String userId) {
        // This method takes a raw id rather than a UserInfo, so it builds the event inline with
        // the same user_id parameter.
        com.adjust.sdk.AdjustEvent event = newEvent("a5");
        if (event != null) {
            event.addCallbackParameter("user_id", userId);
            Adjust.trackEvent(event);
        }
    }

    /** 一键注册 */
    public void onekeyRegis(UserInfo userInfo) {
        trackUserEvent("a6", userInfo);
    }

    /** 账号注册 */
    public void accountRegister(UserInfo userInfo) {
        trackUserEvent("a7", userInfo);
    }

    /** 首次支付 */
    public void firstPay(OrderInfo orderInfo, UserInfo userInfo) {
        trackPayEvent("a8", orderInfo, userInfo);
    }

    /** 游玩5分钟 */
    public void stayFiveMinute(UserInfo userInfo) {
        trackUserEvent("a9", userInfo);
    }

    /** 游玩15分钟 */
    public void stayFifteenMinute(UserInfo userInfo) {
        trackUserEvent("a10", userInfo);
    }

    /** 开发者自定义事件, key 见 CPEvent */
    public void CpEvent(String cpevent, Map<String, String> map) {
        // Every map entry becomes a callback parameter; map must be non-null because entrySet is
        // called on it.
        com.adjust.sdk.AdjustEvent event = newEvent(cpevent);
        if (event != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                event.addCallbackParameter(entry.getKey(), entry.getValue());
            }
            Adjust.trackEvent(event);
        }
    }
}
