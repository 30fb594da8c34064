// Stand-in for the Adjust SDK: not the real SDK; no network. Tracked events are only recorded, in
// order, so a run can see which event tokens were sent.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    /** Tokens of every tracked event, oldest first. */
    public static final List<String> trackedTokens = new ArrayList<String>();
    /** Every tracked event, oldest first (same order as trackedTokens). */
    public static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

    private static AdjustConfig config;
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /** The config given to onCreate, or null before it. */
    public static AdjustConfig getConfig() {
        return config;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (event == null) {
            return;
        }
        trackedTokens.add(event.getEventToken());
        trackedEvents.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** True between onResume and onPause. */
    public static boolean isResumed() {
        return resumed;
    }
}
