/*
 * Reacts to ZenvoNoSDK events for one Activity: a successful init starts login, an account switch
 * logs in again, logout ends the process, and a successful payment turns ads off in both the SDK
 * and the Unity object SDKAdapter. Every other callback only logs or does nothing.
 */
package com.fenbenia.runner.listener;

import android.app.Activity;
import android.util.Log;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.unity3d.player.UnityPlayer;

public class SDKListener implements ZenvoNoSDKListener{
    private Activity activity;

    public SDKListener(Activity activity){
        this.activity = activity;
    }
    @Override
    public void onInitSuccess() {
        // Login is started here, so it waits until init has succeeded.
        ZenvoNoSDK.Login(activity);
        Log.d("SDKListener","onInitSuccess");

    }

    @Override
    public void onInitFailure(String error) {
        /**
         *初始化失败
         */
        Log.i("SDKListener","onInitFailure");
    }
    @Override
    public void onLoginSuccess(String userName, String userID) {
        /**
         *登录成功
         */
        Log.d("SDKListener","onLoginSuccess");
    }

    @Override
    public void onLoginFailure(String error) {
        /**
         *登录失败
         */
        Log.d("SDKListener","onLoginFailure");
    }

    @Override
    public void onLoginCancel() {
        /**
         *登录取消后
         */
        Log.i("SDKListener", "onLoginCancel");
    }

    @Override
    public void onChangeUser() {
        /**
         *游戏内多账号切换功能
         */
        ZenvoNoSDK.Login(activity);

    }


    @Override
    public void onLogout() {
        // Finishes the activity, then System.exit(0) ends the whole process, not only this screen.
        activity.finish();
        System.exit(0);
    }

    @Override
    public void onPreventWallowQuery(String s) {

    }

    @Override
    public void onRealNameRegister(String s) {

    }

    @Override
    public void onPaySuccess(String s) {
        // Ads are switched off after a purchase; Unity receives the same "false" string that
        // RequestADListener sends for ads off.
        ZenvoNoSDK.makeADshow(false);
        UnityPlayer.UnitySendMessage("SDKAdapter","setADshow","false");
    }

    @Override
    public void onPayFailure(String s) {

    }

    @Override
    public void onPayCancel() {

    }

    @Override
    public void onPayUnderway(String s) {

    }
}
