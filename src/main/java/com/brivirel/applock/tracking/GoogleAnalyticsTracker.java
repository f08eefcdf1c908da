package com.brivirel.applock.tracking;

import com.google.android.gms.analytics.f_2;
import com.google.android.gms.analytics.i;

public class GoogleAnalyticsTracker {

    private i tracker;

    public GoogleAnalyticsTracker(i tracker) {
        this.tracker = tracker;
    }

    /**
     * Makes two calls on the wrapped tracker: first the screen name, then a newly built object.
     */
    public void sendScreen(final String screenName) {
        tracker.a(screenName);
        tracker.a(new f_2.c_2().a());
    }
}
