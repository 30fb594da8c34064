/*
 * Declares the callbacks the SDK uses to report init, login, logout, account switch, payment,
 * real-name and prevent-wallow results to the host app, mostly with a message string.
 */
package com.zenvono.pay.inter;

/**
 * SDK客户端所有回调接口
 */
public interface ZenvoNoSDKListener {

    void onInitSuccess();

    void onInitFailure(String message);

    void onLoginSuccess(String userLoginState,String msg);

    void onLoginFailure(String message);

    void onLoginCancel();

    void onLogout();


    /**
     * 切换账号时回调
     */
    void onChangeUser();

    void onPaySuccess(String message);

    void onPayFailure(String message);

    void onPayCancel();


    void onPayUnderway(String message);

    void onRealNameRegister(String message);

    void onPreventWallowQuery(String message);
}
