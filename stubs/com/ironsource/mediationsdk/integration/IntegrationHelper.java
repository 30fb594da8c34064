// Stand-in for the IronSource mediation SDK: not the real SDK; there are no adapters to check, so
// validating only logs that and records which activity asked.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IntegrationHelper {

    /** Class names of the activities that asked for a validation, in order. */
    public static final List<String> validatedActivities = new ArrayList<String>();

    public static void validateIntegration(Activity activity) {
        String name = activity == null ? "null" : activity.getClass().getName();
        validatedActivities.add(name);
        Log.i("IntegrationHelper", "Stand-in IronSource: no ad network adapters to validate (" + name + ")");
    }
}
