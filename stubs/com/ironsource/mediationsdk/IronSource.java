// Stand-in for the IronSource mediation SDK: not the real SDK; no network and no ad networks.
// It answers at once, on the calling thread, through the listeners the code sets: ads are
// available once init() has been given an app key, and before that every show or load reports
// its failure callback with an IronSourceError.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    /** Error code reported when there is no ad to show or load. */
    public static final int ERROR_NO_AD = 1;
    /** Error code reported when an interstitial is shown before it was loaded. */
    public static final int ERROR_NOT_LOADED = 2;

    /** The placement every rewarded video of the stand-in grants. */
    public static final Placement REWARD_PLACEMENT = new Placement("rewarded_video", "reward", 1);
    /** Credits every offerwall visit of the stand-in grants. */
    public static final int OFFERWALL_CREDITS = 1;

    private static String appKey;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialLoaded;

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    private static boolean isAdAvailable() {
        return appKey != null && appKey.length() > 0;
    }

    private static IronSourceError noAdError() {
        return new IronSourceError(ERROR_NO_AD, "No ad available: IronSource was not initialised");
    }

    /** Lifecycle hook; the stand-in shows nothing in the background, so there is nothing to resume. */
    public static void onResume(Activity activity) {
    }

    /** Lifecycle hook; the stand-in runs nothing in the background, so there is nothing to pause. */
    public static void onPause(Activity activity) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Available: opened, rewarded(REWARD_PLACEMENT), closed; otherwise show failed. */
    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener == null) {
            return;
        }
        if (!isAdAvailable()) {
            listener.onRewardedVideoAdShowFailed(noAdError());
            return;
        }
        listener.onRewardedVideoAdOpened();
        // Here the reward always comes between opened and closed. In the IronSource SDK it may
        // arrive after closed.
        listener.onRewardedVideoAdRewarded(REWARD_PLACEMENT);
        listener.onRewardedVideoAdClosed();
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /** Available: credited(OFFERWALL_CREDITS), closed; otherwise show failed. */
    public static void showOfferwall() {
        OfferwallListener listener = offerwallListener;
        if (listener == null) {
            return;
        }
        if (!isAdAvailable()) {
            listener.onOfferwallShowFailed(noAdError());
            return;
        }
        listener.onOfferwallAdCredited(OFFERWALL_CREDITS);
        listener.onOfferwallClosed();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Available: the interstitial is loaded and ready is reported; otherwise load failed. */
    public static void loadInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (!isAdAvailable()) {
            interstitialLoaded = false;
            if (listener != null) {
                listener.onInterstitialAdLoadFailed(noAdError());
            }
            return;
        }
        interstitialLoaded = true;
        if (listener != null) {
            listener.onInterstitialAdReady();
        }
    }

    /** A loaded interstitial: opened, show succeeded, closed (and it is used up); otherwise show failed. */
    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (!interstitialLoaded) {
            if (listener != null) {
                listener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NOT_LOADED,
                        "Interstitial was not loaded"));
            }
            return;
        }
        interstitialLoaded = false;
        if (listener != null) {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        }
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Available: a placeholder view of the banner size is added and loaded is reported; otherwise load failed. */
    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner == null || banner.isDestroyed()) {
            return;
        }
        BannerListener listener = banner.getBannerListener();
        if (!isAdAvailable()) {
            if (listener != null) {
                listener.onBannerAdLoadFailed(noAdError());
            }
            return;
        }
        float density = banner.getResources().getDisplayMetrics().density;
        View placeholder = new View(banner.getContext());
        banner.removeAllViews();
        banner.addView(placeholder, new FrameLayout.LayoutParams(
                (int) (banner.getSize().getWidth() * density),
                (int) (banner.getSize().getHeight() * density)));
        if (listener != null) {
            listener.onBannerAdLoaded();
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner == null) {
            return;
        }
        banner.removeAllViews();
        banner.setDestroyed();
    }
}
