// Stand-in for Crashlytics, which no registry serves: it writes each message and exception to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String message) {
        Log.e("Crashlytics", "log " + message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
