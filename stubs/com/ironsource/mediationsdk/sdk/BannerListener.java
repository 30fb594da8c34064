// Stand-in for the IronSource mediation SDK: not the real SDK; the banner callbacks the
// stand-in IronSource answers through (the game hands its own listener in via ZenvoNoSDK.showBanner).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener {

    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);
}
