/*
 * Lazily created singleton that holds the app's trackers. The Adjust tracker is built in the
 * constructor, while the analytics tracker and the Facebook logger start null and stay null until
 * their setters are called. getInstance uses double-checked locking on a volatile field, so only
 * one instance is created across threads.
 */
package com.brivirel.applock.tracking;

public class TrackingManager {

    private volatile static TrackingManager instance;
    private AdjustEventTracker adjustTracker;
    private GoogleAnalyticsTracker analyticsTracker;
    private FacebookEventLogger facebookLogger;
    private final SyncLock syncLock = new SyncLock();

    private TrackingManager() {
        adjustTracker = new AdjustEventTracker();
    }

    public static TrackingManager getInstance() {
        TrackingManager localInstance = instance;
        if (localInstance == null) {
            synchronized (TrackingManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new TrackingManager();
                }
            }
        }
        return localInstance;
    }

    public AdjustEventTracker getAdjustTracker() {
        return adjustTracker;
    }

    /**
     * Returns null until setAnalyticsTracker has been called.
     */
    public GoogleAnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public void setAnalyticsTracker(GoogleAnalyticsTracker googleAnalyticsTracker) {
        analyticsTracker = googleAnalyticsTracker;
    }

    public void setFacebookLogger(FacebookEventLogger facebookLogger) {
        TrackingManager.this.facebookLogger = facebookLogger;
    }

    /**
     * Returns null until setFacebookLogger has been called.
     */
    public FacebookEventLogger getFacebookLogger() {
        return facebookLogger;
    }
}
