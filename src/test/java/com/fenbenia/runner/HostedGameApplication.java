package com.fenbenia.runner;

import android.os.Environment;

import com.facebook.FacebookSdk;
import com.zenvono.pay.utils.StorageUtil;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * GameApplication as Android starts it. Android creates the manifest's content providers before
 * Application.onCreate, and facebook-core's FacebookInitProvider initialises the Facebook SDK
 * there; Robolectric creates providers after onCreate, so this host takes that step first. A
 * device's shared storage is mounted (Robolectric starts each test with it removed), and the SDK's
 * folders on it are made as at a process start (StorageUtil does that once per JVM). The host has
 * no Google Play services, so binding their advertising-id service fails (Robolectric would accept
 * the bind and never connect, and facebook-core would wait on it for ever, one AsyncTask thread
 * per start, until no request can run).
 */
public class HostedGameApplication extends GameApplication {
    @Override
    public void onCreate() {
        // The advertising-id bind is refused before the Facebook SDK starts, because Facebook init
        // is what asks for it.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FacebookSdk.sdkInitialize(this);
        // Storage is mounted before createRootDir, which makes its folders on shared storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtil.createRootDir();
        // GameApplication runs last, so it finds Facebook initialised and the SDK folders in
        // place.
        super.onCreate();
    }
}
