/*
 * Builds a bare layout whose only child is a full-width banner slot pinned to the bottom, then
 * starts the SDK and asks it whether ads should appear, giving each listener this activity.
 * showBannerAD puts the banner into the slot created in onCreate, so it relies on onCreate having
 * run first.
 */
package com.fenbenia.runner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenbenia.runner.listener.RequestADListener;
import com.fenbenia.runner.listener.SDKListener;
import com.zenvono.pay.ZenvoNoSDK;

/**
 * The game's launcher activity: starts the SDK, asks whether ads show, and hosts the banner.
 */
public class UnityPlayerActivity extends Activity {
    private FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        bannerContainer = new FrameLayout(this);
        root.addView(bannerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        ZenvoNoSDK.sdkInit(this, new SDKListener(this));
        ZenvoNoSDK.showADRequest(this, new RequestADListener(this));
    }

    public void showBannerAD() {
        ZenvoNoSDK.showBanner(this, bannerContainer, null);
    }
}
