/*
 * Holds owned purchases keyed by product id. A second purchase with the same id replaces the
 * first, so a lookup returns the last one added.
 */
package com.zenvono.pay.billing.google;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询到的已购买（未消耗）商品，按商品 id 存放
 */
public class Inventory {
    private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.productId, purchase);
    }

    public boolean hasPurchase(String productId) {
        return purchaseMap.containsKey(productId);
    }

    public Purchase getPurchase(String productId) {
        return purchaseMap.get(productId);
    }
}
