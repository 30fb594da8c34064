/*
 * Initializes ZenvoNoSDK once when the app process starts, after the framework's own Application
 * setup.
 */
package com.fenbenia.runner;

import android.app.Application;

import com.zenvono.pay.ZenvoNoSDK;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ZenvoNoSDK.init(this);
    }



}
