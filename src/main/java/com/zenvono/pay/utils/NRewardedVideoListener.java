/*
 * Extends the ironSource rewarded-video listener with one more closed-ad callback that receives a
 * Placement.
 */
package com.zenvono.pay.utils;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public interface NRewardedVideoListener extends RewardedVideoListener {

    public void onNRewardedVideoAdClosed(Placement placement);

}
