/*
 * Wraps in-app billing calls to PlayBillingStandIn. The setup check, owned-item query and consume
 * step each run later on the main thread, and each result reaches its listener as a BillingResult.
 * A purchase is tracked by one pending request code and listener: launchPurchaseFlow stores them
 * and feeds the buy answer into handleActivityResult, which clears the listener so it fires once.
 * dispose sets a flag that the posted tasks check and drops any queued tasks.
 */
package com.zenvono.pay.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayBillingStandIn;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play 内购帮助类：初始化、查询已购商品、发起购买、消耗商品。
 * 结果都在主线程通过监听器回调。
 * 与 Google Play 结算服务的通信经由 PlayBillingStandIn（替身，不是真实服务）。
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    // Google Play 响应码
    public static final int BILLING_RESPONSE_RESULT_OK = PlayBillingStandIn.RESULT_OK;
    // 本类的错误码
    public static final int HELPER_BAD_RESPONSE = -1002;
    /**
     * Reported when resultCode is RESULT_CANCELED, which launchPurchaseFlow produces for a
     * user-cancel response.
     */
    public static final int HELPER_USER_CANCELLED = -1005;
    /**
     * Used when the result is OK but carries no purchase data, or when the result code is neither
     * OK nor CANCELED.
     */
    public static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Taken from the application context and passed to every billing call to name this app.
     */
    private String packageName;
    private boolean debugLog = false;
    /**
     * Set once by dispose and never reset. The posted setup, query and consume tasks return early
     * while it is true.
     */
    private boolean disposed = false;
    /**
     * Bound to the main looper, so every listener runs on the UI thread whichever thread calls in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 进行中的购买
    private int purchaseRequestCode;
    /**
     * Only one purchase can be pending. A second launchPurchaseFlow overwrites the code and
     * listener of the first, so the first listener is never called.
     */
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * @param publicKey 应用的 Google Play 公钥（meta-data "google_key"）；客户端不做签名校验，购买凭证由服务端校验
     */
    public BillingHelper(Context context, String publicKey) {
        this.packageName = context.getApplicationContext().getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 检查是否支持内购，结果回调 listener
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The check runs in a later main-thread pass, so the listener is never called before
        // startSetup returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                int response = PlayBillingStandIn.isBillingSupported(packageName);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    listener.onSetupFinished(new BillingResult(response, "Setup successful."));
                } else {
                    listener.onSetupFinished(new BillingResult(response, "Error checking for billing support."));
                }
            }
        });
    }

    /**
     * 查询已购买未消耗的商品
     */
    public void queryInventoryAsync(final InventoryListener listener) {
        logDebug("Querying owned items.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                // The bundle carries the response code and, on success, a list of purchase JSON
                // strings.
                Bundle owned = PlayBillingStandIn.getPurchases(packageName);
                int response = owned.getInt(PlayBillingStandIn.RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onQueryInventoryFinished(new BillingResult(response, "Error refreshing inventory (querying owned items)."), null);
                    return;
                }
                Inventory inventory = new Inventory();
                try {
                    // A missing list gives an empty inventory with an OK result, not an error.
                    ArrayList<String> dataList = owned.getStringArrayList(PlayBillingStandIn.INAPP_PURCHASE_DATA_LIST);
                    if (dataList != null) {
                        for (String data : dataList) {
                            // One malformed entry fails the whole query. The catch reports
                            // HELPER_BAD_RESPONSE with a null inventory, discarding any entries
                            // already parsed.
                            inventory.addPurchase(new Purchase(data));
                        }
                    }
                } catch (JSONException e) {
                    listener.onQueryInventoryFinished(new BillingResult(HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."), null);
                    return;
                }
                listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * 发起购买；结果经 handleActivityResult 回调 listener
     */
    public void launchPurchaseFlow(Activity activity, String productId, final int requestCode, OnPurchaseFinishedListener listener) {
        logDebug("Constructing buy intent for " + productId);
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The buy call runs right away on the caller's thread. Only the handling of its answer is
        // posted.
        final Bundle answer = PlayBillingStandIn.buy(packageName, productId, "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                int response = answer.getInt(PlayBillingStandIn.RESPONSE_CODE);
                Intent data = new Intent();
                data.putExtras(answer);
                // A user-cancel answer maps to RESULT_CANCELED and anything else to RESULT_OK, so
                // handleActivityResult sorts it. For example, RESULT_USER_CANCELED ends as
                // HELPER_USER_CANCELLED, and an error code ends as "Problem purchasing item." with
                // that code.
                handleActivityResult(requestCode,
                        response == PlayBillingStandIn.RESULT_USER_CANCELED ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        data);
            }
        });
    }

    /**
     * 处理购买页面的返回结果
     *
     * @return 是否为本类发起的购买
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results this helper did not start, so the host can route other request
        // codes elsewhere. It also returns false once the listener has been used, or after
        // dispose.
        if (requestCode != purchaseRequestCode || purchaseListener == null || disposed) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the callback, so a repeated result for the same request is ignored.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as OK, so the outcome then rests on resultCode and the
        // purchase data.
        int response = data.getIntExtra(PlayBillingStandIn.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(PlayBillingStandIn.INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Purchase data: " + purchaseData);
            if (purchaseData == null) {
                listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(purchaseData);
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * 消耗商品，消耗后才能再次购买
     */
    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        logDebug("Consuming " + purchase);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                // Consumption is keyed by the purchase token, not by the product id.
                int response = PlayBillingStandIn.consumePurchase(packageName, purchase.getToken());
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    listener.onConsumeFinished(purchase, new BillingResult(response, "Successful consume of sku " + purchase.productId));
                } else {
                    listener.onConsumeFinished(purchase, new BillingResult(response, "Error consuming sku " + purchase.productId));
                }
            }
        });
    }

    /**
     * 释放，之后不再回调
     */
    public void dispose() {
        logDebug("Disposing.");
        // removeCallbacksAndMessages(null) drops every pending task on this handler, including a
        // posted purchase answer, so none of their listeners run.
        disposed = true;
        purchaseListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
