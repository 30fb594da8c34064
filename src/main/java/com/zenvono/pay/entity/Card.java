/*
 * Holds one card from the card list and builds that list from the server's JSON in parseList; the
 * getters only read what parsing stored.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 卡券
 */
public class Card implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /** 1: 礼包卡 2: 代金券 */
    private int type;
    /** 面额 */
    private double sum;
    /** 使用规则 */
    private String rule;
    /** 使用方法 */
    private String method;
    /** 适用游戏 */
    private String gameName;
    /** 有效期开始/结束时间，单位秒 */
    private long startTime;
    private long endTime;
    private boolean used;

    /**
     * 解析卡券列表，code 不为 1 时返回 null
     */
    public static List<Card> parseList(int code, String data) throws JSONException {
        // Any code but 1 returns before data is read, so data may then be null or malformed.
        if (code != 1) {
            return null;
        }
        List<Card> cards = new ArrayList<Card>();
        // data must be the text of a JSON array; an empty array yields an empty list, not null.
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Card card = new Card();
            // name and type are required: getString and getInt throw JSONException when they are
            // missing, which fails the whole list; the other fields fall back to 0, "" or false.
            card.name = obj.getString("name");
            card.type = obj.getInt("type");
            card.sum = obj.optDouble("sum", 0);
            card.rule = obj.optString("rule");
            card.method = obj.optString("method");
            card.gameName = obj.optString("game_name");
            card.startTime = obj.optLong("start_time");
            card.endTime = obj.optLong("end_time");
            card.used = obj.optBoolean("used");
            cards.add(card);
        }
        return cards;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public double getSum() {
        return sum;
    }

    public String getRule() {
        return rule;
    }

    public String getMethod() {
        return method;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * Returns the same gameName field as getGameName.
     */
    public String getGiftGameName() {
        return gameName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isUsed() {
        return used;
    }
}
