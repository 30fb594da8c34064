/*
 * Turns the server's game-list JSON into plain objects. parse builds a GameListEntity holding a
 * DataEntity, whose list has one GameEntity per array element. Each GameEntity works as a
 * DownloadTarget: it asks DownloadService for the record matching its url and asks PackageUtil
 * whether its package is installed, both through the SDK's shared context.
 */
package com.zenvono.pay.entity;

import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadService;
import com.game.alarm.download.DownloadTarget;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.utils.PackageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏列表
 */
public class GameListEntity {

    /**
     * Stays null when the response has no "data" object; parse still returns the entity then, so
     * callers must check getData for null.
     */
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
     * 列表中的一个游戏，可由 DownloadViewHelper 下载
     */
    public static class GameEntity implements DownloadTarget {
        private String name;
        private String packageName;
        private String url;

        public String getName() {
            return name;
        }

        public DownloadInfo getDownloadInfo() {
            return DownloadService.getInstance(ZenvoNoPaySdk.getContext()).getDownloadInfo(url);
        }

        public boolean isInstalled() {
            return PackageUtil.isInstalled(ZenvoNoPaySdk.getContext(), packageName);
        }

        /** 列表不带版本信息 */
        public boolean hasUpdate() {
            return false;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            // The file name comes from the package, e.g. "com.a.b" gives "com.a.b.apk"; an absent
            // package_name gives just ".apk".
            return packageName + ".apk";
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
            // optJSONObject yields null for a missing or non-object "data", which leaves
            // entity.data unset rather than failing the parse.
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj != null) {
                DataEntity data = new DataEntity();
                data.total = dataObj.optInt("total");
                data.list = new ArrayList<GameEntity>();
                // getJSONArray throws when "data" has no "list" array, so the whole parse fails
                // and returns null.
                JSONArray array = dataObj.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    GameEntity game = new GameEntity();
                    // A missing "name" throws and drops the whole list, while package_name and
                    // download_url default to empty strings.
                    game.name = array.getJSONObject(i).getString("name");
                    game.packageName = array.getJSONObject(i).optString("package_name");
                    game.url = array.getJSONObject(i).optString("download_url");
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
