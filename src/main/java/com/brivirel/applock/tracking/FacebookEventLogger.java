/*
 * Thin wrapper over a Facebook AppEventsLogger created for one context. It logs an event by name
 * alone, with a parameter bundle, or with a single string parameter.
 */
package com.brivirel.applock.tracking;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public final class FacebookEventLogger {
  private final AppEventsLogger logger;

  public FacebookEventLogger(Context context) {
    this.logger = AppEventsLogger.newLogger(context);
  }

  /**
   * Wraps the key and value in a one-entry Bundle before logging.
   */
  public void logEvent(String eventName, String key, String value) {
    Bundle params = new Bundle();
    params.putString(key, value);
    logger.logEvent(eventName, params);
  }

  public void logEvent(String eventName, Bundle params) {
    logger.logEvent(eventName, params);
  }

  public void logEvent(String eventName) {
    logger.logEvent(eventName);
  }
}
