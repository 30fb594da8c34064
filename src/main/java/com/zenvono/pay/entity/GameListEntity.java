package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏列表
 */
public class GameListEntity {

    private DataEntity data;

    public static class DataEntity {
        /** 游戏总数 */
        private int total;
        private List<GameEntity> list;

        public int getTotal() {
            return total;
        }

        public List<GameEntity> getList() {
            return list;
        }
    }

    /**
     * 列表中的一个游戏
     */
    public static class GameEntity {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * 解析服务器返回的整段json({"code":1,"msg":"","data":{"total":..,"list":[..]}})，
     * 解析失败返回null
     */
    public static GameListEntity parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            GameListEntity entity = new GameListEntity();
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj != null) {
                DataEntity data = new DataEntity();
                data.total = dataObj.optInt("total");
                data.list = new ArrayList<GameEntity>();
                JSONArray array = dataObj.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    GameEntity game = new GameEntity();
                    game.name = array.getJSONObject(i).getString("name");
                    data.list.add(game);
                }
                entity.data = data;
            }
            return entity;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public DataEntity getData() {
        return data;
    }
}
