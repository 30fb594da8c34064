// Stand-in for the IronSource mediation SDK: not the real SDK; the offerwall callbacks the
// stand-in IronSource answers through (the game hands its own listener in via ZenvoNoSDK.showOfferwall).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface OfferwallListener {

    /**
     * IronSource's own callback also passes the total credits and a flag, and returns a boolean.
     */
    void onOfferwallAdCredited(int credits);

    void onOfferwallClosed();

    void onOfferwallShowFailed(IronSourceError error);
}
