/*
 * Holds a game's app id and app key, filled either by the two-argument constructor or by the
 * setters after the no-argument one.
 */
package com.zenvono.pay.entity;

/**
 * 游戏配置(appId / appKey)
 */
public class GameConfig {

    private String appId;
    private String appKey;

    public GameConfig() {
    }

    public GameConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
