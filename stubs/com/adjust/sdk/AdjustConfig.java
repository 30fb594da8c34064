// Stand-in for the Adjust SDK: not the real SDK; only the settings AdjustStats starts Adjust with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String environment;

    /**
     * Adjust's own constructor also takes the app token, between the context and the environment.
     */
    public AdjustConfig(Context context, String environment) {
        this.context = context;
        this.environment = environment;
    }

    public Context getContext() {
        return context;
    }

    public String getEnvironment() {
        return environment;
    }
}
