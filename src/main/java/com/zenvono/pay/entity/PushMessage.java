/*
 * Turns a message-list response into PushMessage objects. parseList returns null for any code
 * other than 1, and otherwise one object per element of a JSON array. Unlike the other parsers
 * here, a malformed element throws JSONException to the caller instead of yielding null. The read
 * flag is the only value that can change afterwards, through setRead.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息
 */
public class PushMessage {

    private String messageId;
    private String title;
    /** 1: 打开网页(url) 2: 显示html详情 */
    private int type;
    private String url;
    private String html;
    /** 是否已读 */
    private boolean read;

    /**
     * 解析消息列表，code 不为 1 时返回 null
     */
    public static List<PushMessage> parseList(int code, String data) throws JSONException {
        if (code != 1) {
            return null;
        }
        List<PushMessage> messages = new ArrayList<PushMessage>();
        // data must be the array text itself, e.g. "[{...}]"; an object or an empty string throws.
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            PushMessage message = new PushMessage();
            message.messageId = obj.getString("id");
            message.title = obj.getString("title");
            message.type = obj.getInt("type");
            message.url = obj.optString("url");
            message.html = obj.optString("html");
            // A missing is_read reads as false, so the message counts as unread.
            message.read = obj.optBoolean("is_read");
            messages.add(message);
        }
        return messages;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getHtml() {
        return html;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
