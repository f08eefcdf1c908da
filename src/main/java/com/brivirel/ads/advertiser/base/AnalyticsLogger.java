/*
 * Logs a named event with string parameters to Flurry, and echoes it to logcat when the Advertiser
 * tag allows debug output; in that case params must not be null, since its toString is called.
 */
package com.brivirel.ads.advertiser.base;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AnalyticsLogger {

    public static void logFlurryEvent(String event, Map<String, String> params) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Ready to log Flurry event " + event + " with params: " + params.toString());
        }
        FlurryAgent.logEvent(event, params);
    }
}
