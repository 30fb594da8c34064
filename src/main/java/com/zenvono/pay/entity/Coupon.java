/*
 * Holds a coupon from an order's coupons array; parseList builds one coupon per element, in array
 * order.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */
public class Coupon {

    private String id;
    private String name;
    /** 抵扣金额 */
    private double value;

    /**
     * 解析订单返回的 coupons 数组
     */
    public static List<Coupon> parseList(JSONArray array) throws JSONException {
        // An empty array yields an empty list.
        List<Coupon> coupons = new ArrayList<Coupon>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Coupon coupon = new Coupon();
            // All three keys are required: a missing id, name or value, or a value that is not
            // numeric, makes the getter throw JSONException, and no list is returned.
            coupon.id = obj.getString("id");
            coupon.name = obj.getString("name");
            coupon.value = obj.getDouble("value");
            coupons.add(coupon);
        }
        return coupons;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
