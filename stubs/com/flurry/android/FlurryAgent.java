// Stand-in for the Flurry SDK, which no registry serves: it writes each event and session call to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("Flurry", "logEvent " + eventId + " " + parameters);
    }

    public static void onStartSession(Context context) {
        Log.i("Flurry", "onStartSession " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i("Flurry", "onEndSession " + context.getClass().getName());
    }
}
