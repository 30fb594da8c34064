/*
 * Stand-in for Google Play billing: not the real service. Google Play in-app billing is not
 * rebuilt here; this class only answers the few requests BillingHelper makes.
 * By default every purchase is answered as cancelled by the user (unpaid), so a purchase ends in
 * the caller's cancel path. Only a test may call setPaidForTest(true); then a purchase is answered
 * as paid with an order id, a purchase token, the product id and the developer payload the helper
 * passed, and the purchase stays owned until it is consumed. No production code calls the setter.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingStandIn {

    // Keys of the answers, as read by BillingHelper
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    // Response codes
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static boolean paidForTest = false;
    private static int orderCount = 0;
    // product id -> purchase data (JSON) of purchases not yet consumed
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();

    /**
     * For tests only: true makes the next purchases answer paid, false (the default) unpaid.
     */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * In-app billing is reported as supported.
     */
    public static synchronized int isBillingSupported(String packageName) {
        // This always answers OK, whatever the package. The Play billing service can also answer
        // that billing is unavailable.
        return RESULT_OK;
    }

    /**
     * Answers a purchase of productId the way the purchase screen's result would:
     * RESPONSE_CODE, and INAPP_PURCHASE_DATA when paid.
     */
    public static synchronized Bundle buy(String packageName, String productId, String developerPayload) {
        Bundle answer = new Bundle();
        if (owned.containsKey(productId)) {
            answer.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
            return answer;
        }
        if (!paidForTest) {
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return answer;
        }
        try {
            orderCount++;
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.STANDIN-" + orderCount);
            purchase.put("packageName", packageName);
            purchase.put("productId", productId);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            owned.put(productId, purchase.toString());
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putString(INAPP_PURCHASE_DATA, purchase.toString());
        } catch (JSONException e) {
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        return answer;
    }

    /**
     * Purchases owned and not yet consumed, as INAPP_PURCHASE_DATA_LIST.
     */
    public static synchronized Bundle getPurchases(String packageName) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(owned.values()));
        return answer;
    }

    /**
     * Consumes the owned purchase with this token; RESULT_ITEM_NOT_OWNED when there is none.
     */
    public static synchronized int consumePurchase(String packageName, String purchaseToken) {
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            try {
                if (new JSONObject(entry.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(entry.getKey());
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // 不会发生：数据由本类生成
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
