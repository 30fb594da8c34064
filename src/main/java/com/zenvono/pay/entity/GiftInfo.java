/*
 * Holds one gift from a gift list; fromJson, called by GiftBag.parse, requires an integer id and
 * defaults a missing name to empty, and needRefresh starts false.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 礼包
 */
public class GiftInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 礼包id */
    public int id;
    /** 礼包名称 */
    public String name;
    /** 领取后需要刷新显示 */
    public boolean needRefresh;

    static GiftInfo fromJson(JSONObject obj) throws JSONException {
        GiftInfo gift = new GiftInfo();
        gift.id = obj.getInt("id");
        gift.name = obj.optString("name");
        return gift;
    }
}
