/*
 * Builds a GiftBag from one response. parse rejects any code other than 1, then reads the game
 * block, three counters and the gift array, handing each array element to GiftInfo.fromJson. All
 * fields are public and Serializable, so the whole tree can be serialized as one object.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包列表
 */
public class GiftBag implements Serializable {

    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        public Game game;
        /** 今日新增礼包数 */
        public int todayAddNum;
        /** 礼包总数 */
        public int totalNum;
        /** 礼包总条数(分页) */
        public int giftTotal;
        public List<GiftInfo> gifts;
    }

    public static class Game implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name;
        public String iconUrl;
    }

    /**
     * 解析礼包数据，code 不为 1 或解析失败返回 null
     */
    public static GiftBag parse(int code, String json) {
        // Checked before any parsing, so a code other than 1 returns null even when json is valid.
        if (code != 1) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Data data = new Data();
            // Reads "game" from the top level of the given json; a missing game object or a
            // missing name throws, and the method returns null.
            JSONObject gameObj = obj.getJSONObject("game");
            data.game = new Game();
            data.game.name = gameObj.getString("name");
            data.game.iconUrl = gameObj.optString("icon_url");
            // Each counter defaults to 0 when its key is absent.
            data.todayAddNum = obj.optInt("today_add_num");
            data.totalNum = obj.optInt("total_num");
            data.giftTotal = obj.optInt("gift_total");
            data.gifts = new ArrayList<GiftInfo>();
            JSONArray array = obj.getJSONArray("gifts");
            for (int i = 0; i < array.length(); i++) {
                // A gift without an integer id throws inside fromJson and discards the whole bag,
                // not just that gift.
                data.gifts.add(GiftInfo.fromJson(array.getJSONObject(i)));
            }
            GiftBag giftBag = new GiftBag();
            giftBag.data = data;
            return giftBag;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
