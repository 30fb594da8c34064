/*
 * Represents one announcement read from a JSON object. fromJson requires id, title and show_type,
 * defaults frequency to 0, and defaults content, url and image_url to empty strings.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 */
public class Notice {

    private String id;
    private String title;
    /** 文字公告内容(html) */
    private String content;
    /** 网页公告/图片点击打开的地址 */
    private String url;
    /** 图片公告的图片地址 */
    private String imageUrl;
    /** 1: 文字公告 2: 图片公告 3: 网页公告 */
    private int showType;
    /** 0: 每次都显示，其它: 按天限制次数 */
    private int frequency;

    /**
     * 解析一条公告json，解析失败返回null
     */
    public static Notice fromJson(JSONObject obj) {
        // Any missing required key ends the parse with null rather than a partly filled notice.
        try {
            Notice notice = new Notice();
            notice.id = obj.getString("id");
            notice.title = obj.getString("title");
            notice.showType = obj.getInt("show_type");
            // An absent frequency gives 0, which by the field's rule means the notice shows every
            // time.
            notice.frequency = obj.optInt("frequency");
            notice.content = obj.optString("content");
            notice.url = obj.optString("url");
            notice.imageUrl = obj.optString("image_url");
            return notice;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getShowType() {
        return showType;
    }

    public int getFrequency() {
        return frequency;
    }
}
