/*
 * Parses one purchase JSON string into its product id and token, and keeps the raw text for
 * toString.
 */
package com.zenvono.pay.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google Play 内购订单（由购买结果的 JSON 解析：orderId、productId、purchaseToken、developerPayload 等）
 */
public class Purchase {
    String productId;
    String token;
    String originalJson;

    public Purchase(String json) throws JSONException {
        originalJson = json;
        JSONObject o = new JSONObject(json);
        // optString gives an empty string for a missing key, so only text that is not valid JSON
        // makes the constructor throw.
        productId = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    // 购买凭证，提交给服务端校验
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
