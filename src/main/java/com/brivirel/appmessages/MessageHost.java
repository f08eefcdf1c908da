/*
 * Shares the context, request config and settings with its subclass, which fills context and
 * config. settings is created once here, and log writes to logcat at debug level under the
 * AppMessages tag.
 */
package com.brivirel.appmessages;

import android.content.Context;
import android.util.Log;

/**
 * What the history store needs from its owner: the app context, the request config, the settings
 * and a log.
 */
abstract class MessageHost {
    protected Context context;
    protected RequestConfig config;
    protected final SdkSettings settings = new SdkSettings();

    public RequestConfig getRequestConfig() {
        return config;
    }

    public SdkSettings getSettings() {
        return settings;
    }

    public void log(String message) {
        Log.d("AppMessages", message);
    }
}
