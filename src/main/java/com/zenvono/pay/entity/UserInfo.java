/*
 * Single store for a user. fromJson reads the server's user JSON, and many getters are alternate
 * names over the same few fields, so writing one field changes every alias of it. The public
 * fields can also be assigned directly, while the private ones change only through setters or
 * fromJson. switchToken and roleInfo are never filled by fromJson; they are set only through
 * switchAccount and setRoleInfo.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息
 * <p>
 * 同一个值在调用方有几种叫法，这里只存一份：
 * uid = getUserId / getId / getAccountId；userName = getUsername / getAccount / getAccountName / getName；
 * alias = getNickname；token = getUserToken；phone = getMobile；online = getStatus；
 * realNameVerified = isAuthenticated。
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 用户id */
    public String uid;
    /** 用户名(登录账号) */
    public String userName;
    /** 昵称 */
    public String alias;
    /** 登录令牌 */
    public String token;
    /** 密码(仅服务器下发时有值) */
    public String password;
    public String sid;
    /** 在线/登录状态：1 已登录，0 离线 */
    public int online;
    /** 绑定的手机号 */
    public String phone;
    /** 是否已实名认证 */
    public boolean realNameVerified;

    /** 第三方登录令牌 */
    private String foreignToken;
    private String email;
    /** 头像地址 */
    private String avatar;
    /** 1: 注册, 2: 登陆 */
    private int type;
    private String realName;
    private String idNumber;
    private boolean facebookBound;
    /** 待切换的子账号 */
    private String switchToken;
    /** 最近一次上报的角色 */
    private RoleInfo roleInfo;

    public UserInfo() {
    }

    /**
     * Fills only the four given fields, and the rest keep Java defaults of null, 0 or false;
     * mobile is stored in phone, so getMobile returns it.
     */
    public UserInfo(String uid, String userName, String token, String mobile) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
        this.phone = mobile;
    }

    /**
     * 解析服务器返回的用户json，解析失败返回null
     */
    public static UserInfo fromJson(String json) {
        // uid, userName and token are required: if one is missing the parse throws and returns
        // null. Every other key falls back to an empty string, 0 or false.
        try {
            JSONObject obj = new JSONObject(json);
            UserInfo user = new UserInfo();
            user.uid = obj.getString("user_id");
            user.userName = obj.getString("user_name");
            user.token = obj.getString("token");
            user.alias = obj.optString("alias");
            user.foreignToken = obj.optString("foreign_token");
            user.phone = obj.optString("mobile");
            user.email = obj.optString("email");
            user.avatar = obj.optString("avatar");
            user.type = obj.optInt("type");
            user.realName = obj.optString("real_name");
            user.idNumber = obj.optString("id_number");
            user.realNameVerified = obj.optBoolean("real_name_verified");
            user.facebookBound = obj.optBoolean("facebook_bound");
            // Unlike the other strings, password defaults to null, so getPassword can tell an
            // absent password from an empty one.
            user.password = obj.optString("password", null);
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Another name for fromJson, with identical results.
     */
    public static UserInfo parse(String json) {
        return fromJson(json);
    }

    public static UserInfo parseJson(String json) {
        return fromJson(json);
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    public String getId() {
        return uid;
    }

    public String getAccountId() {
        return uid;
    }

    public String getUsername() {
        return userName;
    }

    public String getAccount() {
        return userName;
    }

    public String getAccountName() {
        return userName;
    }

    public String getName() {
        return userName;
    }

    public String getAlias() {
        return alias;
    }

    public String getNickname() {
        return alias;
    }

    public String getToken() {
        return token;
    }

    public String getUserToken() {
        return token;
    }

    public String getForeignToken() {
        return foreignToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return online;
    }

    /**
     * Writes online, so getStatus reads back exactly what this sets.
     */
    public void setStatus(int status) {
        this.online = status;
    }

    public String getMobile() {
        return phone;
    }

    /**
     * Also changes what getMobile returns, since both use phone.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    /**
     * Also changes isAuthenticated, which reads this same field.
     */
    public void setRealNameVerified(boolean realNameVerified) {
        this.realNameVerified = realNameVerified;
    }

    public boolean isAuthenticated() {
        return realNameVerified;
    }

    public boolean isFacebookBound() {
        return facebookBound;
    }

    public void setFacebookBound(boolean facebookBound) {
        this.facebookBound = facebookBound;
    }

    public String getSwitchToken() {
        return switchToken;
    }

    /**
     * 记下要切换到的子账号，下次autoLogin时切换
     */
    public void switchAccount(String switchToken) {
        // Only stores the token; within this class only getSwitchToken reads it.
        this.switchToken = switchToken;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
