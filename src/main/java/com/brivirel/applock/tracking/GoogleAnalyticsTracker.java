/*
 * Reports screen views through a Google Analytics Tracker supplied by the caller.
 */
package com.brivirel.applock.tracking;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker {

    private Tracker tracker;

    public GoogleAnalyticsTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void sendScreen(final String screenName) {
        // The screen name set here stays on the tracker, so later hits sent through it carry this
        // name too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
