/*
 * Wraps one Adjust event built from a fixed token and sends that same event instance each time
 * trackEvent is called.
 */
package com.brivirel.applock.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustEventTracker {

    AdjustEvent event;

    public AdjustEventTracker() {
        event = new AdjustEvent("ADJUST_EVENT_TOKEN");
    }

    public void trackEvent() {
        Adjust.trackEvent(event);
    }
}
