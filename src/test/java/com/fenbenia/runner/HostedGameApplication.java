package com.fenbenia.runner;

import com.facebook.FacebookSdk;

/**
 * GameApplication as Android starts it. Android creates the manifest's content providers before
 * Application.onCreate, and facebook-core's FacebookInitProvider initialises the Facebook SDK
 * there; Robolectric creates providers after onCreate, so this host takes that step first.
 */
public class HostedGameApplication extends GameApplication {
    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
