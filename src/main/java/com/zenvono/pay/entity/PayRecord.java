/*
 * Holds one payment record read from JSON. fromJson needs both order_id and goods_name, and
 * returns null after printing the stack trace if either is missing.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付/充值记录
 */
public class PayRecord {

    /** 订单号 */
    private String id;
    private String goodsName;

    /**
     * 解析一条记录json，解析失败返回null
     */
    public static PayRecord fromJson(JSONObject obj) {
        try {
            PayRecord record = new PayRecord();
            record.id = obj.getString("order_id");
            record.goodsName = obj.getString("goods_name");
            return record;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
