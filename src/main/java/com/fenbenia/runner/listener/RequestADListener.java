/*
 * Turns a network request's result into an ad on/off flag: 0 means ads on, any other integer means
 * off, and the banner is shown when the stored flag allows it.
 */
package com.fenbenia.runner.listener;

import android.util.Log;

import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoSDK;
import com.unity3d.player.UnityPlayer;
import com.fenbenia.runner.UnityPlayerActivity;

public class RequestADListener implements RequestCallback {
    private static final String TAG = "RequestADListener";
    private UnityPlayerActivity activity;

    public RequestADListener(UnityPlayerActivity activity){
        this.activity = activity;
    }

    public void beginOnNetWork() {
        Log.i(TAG, "beginOnNetWork: ");
    }

    public void failedOnError(int statusCode, String error) {
        Log.i(TAG, "failedOnError: ");
    }

    public void succeedOnResult(Object result) {
        Log.i(TAG, "succeedOnResult: "+result);
        // The cast assumes the result is an Integer; any other type throws ClassCastException
        // here.
        ZenvoNoSDK.makeADshow(((Integer) result).intValue()==0);
        UnityPlayer.UnitySendMessage("SDKAdapter","setADshow",((Integer) result).intValue()==0?"true":"false");
        // Checks the flag as ZenvoNoSDK reports it, after makeADshow has just set it.
        if (ZenvoNoSDK.isADshow(activity)){
            activity.showBannerAD();
        }
    }
}
