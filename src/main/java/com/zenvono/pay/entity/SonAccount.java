/*
 * Describes one sub-account read from JSON. fromJson requires user_id and user_name, while token
 * defaults to an empty string and status to 0. A missing required key makes it return null.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子账号
 */
public class SonAccount {

    /** 子账号的用户id */
    private String accountId;
    private String username;
    /** 切换到该子账号用的会话token */
    private String token;
    private int status;

    /**
     * 解析一条子账号json，解析失败返回null
     */
    public static SonAccount fromJson(JSONObject obj) {
        try {
            SonAccount account = new SonAccount();
            account.accountId = obj.getString("user_id");
            account.username = obj.getString("user_name");
            // An empty token means the response gave none for this sub-account.
            account.token = obj.optString("token");
            account.status = obj.optInt("status");
            return account;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }
}
