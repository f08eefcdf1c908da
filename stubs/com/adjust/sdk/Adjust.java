// Stand-in for the Adjust SDK, which no registry serves: it writes each tracked event to the log.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken + " " + event.callbackParameters);
    }
}
