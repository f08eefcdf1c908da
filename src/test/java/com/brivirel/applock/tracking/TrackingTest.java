/*
 * Fires events through TrackingManager's trackers and AdTracker, then checks what reaches
 * ShadowLog, which records Android log calls under Robolectric. Host.prepare runs before each
 * test. The logs helper joins every message logged under one tag, one per line, so an assertion
 * can search or compare the whole text. The Facebook and Analytics checks read their SDKs' own log
 * output, while the Adjust and Crashlytics checks read lines logged under those tags.
 */
package com.brivirel.applock.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.AdTracker;
import com.brivirel.ads.advertiser.AdType;
import com.brivirel.applock.Host;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;

import timber.log.Timber;

/**
 * Event tracking through the trackers the Application sets up: Facebook app events and Google
 * Analytics through their SDKs, Adjust, and the error tree through Crashlytics. Flurry events are
 * checked by the ad tests, which log them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void facebookEventReachesTheSdk() {
        // Debug mode plus the APP_EVENTS behavior make the SDK log the event it builds; the
        // finally block turns both off again.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            TrackingManager.getInstance().getFacebookLogger().logEvent("Lock_Screen", "app", "com.example");
        } finally {
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
            FacebookSdk.setIsDebugEnabled(false);
        }

        String created = logs("FacebookSDK.AppEvents");
        assertTrue(created, created.contains("\"_eventName\":\"Lock_Screen\"") && created.contains("\"app\":\"com.example\""));
    }

    @Test
    public void analyticsSendsTheScreenView() throws InterruptedException {
        // hits are built and logged but not sent
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        TrackingManager.getInstance().getAnalyticsTracker().sendScreen("LockDialog");

        // The hit is not yet logged right after sendScreen, so the loop idles the main looper and
        // polls every 20 ms, failing after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!logs("GAv4").contains("Would have sent hit")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String hit = logs("GAv4");
        // The dry-run log line carries the hit's fields, here the screen name and the hit type.
        assertTrue(hit, hit.contains("cd=LockDialog") && hit.contains("t=screenview"));
    }

    @Test
    public void adjustEventsCarryTokenAndAdParameters() {
        TrackingManager.getInstance().getAdjustTracker().trackEvent();
        // The second call passes no network; the expected third line shows the network value that
        // is logged for it.
        AdTracker.trackNetworkEvent(AdType.NATIVE, AdNetwork.MYTARGET, "rzj8m7");
        AdTracker.trackNetworkEvent(AdType.NATIVE, null, "rzj8m7");

        // Each line is one trackEvent with its token and parameter map; the first comes from the
        // tracker's own trackEvent and has no parameters.
        assertEquals("trackEvent ADJUST_EVENT_TOKEN {}\n"
                + "trackEvent rzj8m7 {adNetwork=mytarget, adType=native}\n"
                + "trackEvent rzj8m7 {adNetwork=Mopub, adType=native}\n", logs("Adjust"));
    }

    @Test
    public void errorTreeReportsOnlyErrors() {
        IllegalStateException crash = new IllegalStateException("boom");
        // Debug and warning calls go through Timber too, but the expected set holds entries from
        // the two error calls only.
        Timber.d("opened %s", "settings");
        Timber.w("slow %s", "query");
        Timber.e("lock failed for %s", "com.example");
        Timber.e(crash, "unlock failed");

        // A set makes order and repeats irrelevant; any throwable that is logged must be the very
        // crash object thrown above.
        HashSet<String> reported = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            reported.add(item.msg);
            if (item.throwable != null) {
                assertSame(crash, item.throwable);
            }
        }
        // The message-only error is reported as a log line with its formatted text, and the error
        // with a throwable as logException.
        assertEquals(new HashSet<>(Arrays.asList("log lock failed for com.example", "logException")), reported);
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
