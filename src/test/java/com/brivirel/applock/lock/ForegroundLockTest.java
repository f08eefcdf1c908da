/*
 * Checks that each foreground source ends at a showing LockDialog for a package marked locked. The
 * polling test grants usage access through AppOpsManager, seeds usage events and steps
 * PoolingService's worker and the main looper in a bounded loop. The accessibility test feeds a
 * window-state event straight into InteractionAccessibilityService. Both finish with
 * assertLockScreenShown, which inspects the latest dialog.
 */
package com.brivirel.applock.lock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.accessibility.AccessibilityEvent;

import com.brivirel.applock.activity.LockDialog;
import com.brivirel.applock.lock.event.InteractionAccessibilityService;
import com.brivirel.applock.lock.pooling.PoolingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

/**
 * A locked app coming to the front, seen by either source, brings the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundLockTest {

    @After
    public void tearDown() {
        LockHost.stop();
    }

    @Test
    public void polledLockedAppShowsLockScreen() {
        Application app = LockHost.prepare();
        LockHost.app("com.example.bank", true);
        // Usage access is granted for this uid and package; unlike the accessibility test, no
        // accessibility service is enabled here.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        LockHost.startCore(app);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // Event times are set relative to now: the bank resumes 20 ms ago and the other app stops
        // 10 ms ago, so the newest event is not the bank's.
        long now = System.currentTimeMillis();
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.bank").setClass("com.example.bank.Main")
                .setTimeStamp(now - 20).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        // the app left behind stops after the bank came to the front
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.notes").setClass("com.example.notes.Main")
                .setTimeStamp(now - 10).setEventType(UsageEvents.Event.ACTIVITY_STOPPED).build());

        PoolingService pooling = LockHost.start(PoolingService.class);
        // At most three rounds, stopping early once a LockDialog is the latest dialog; if none
        // appears, the final assertion reports the failure.
        for (int i = 0; i < 3 && !(ShadowDialog.getLatestDialog() instanceof LockDialog); i++) {
            LockHost.idle();
            // Each round runs main-looper work, drains the poller's worker, runs what the worker
            // posted back, then moves the clock 300 ms so delayed work falls due.
            shadowOf(pooling.getWorkerHandler().getLooper()).idle();
            LockHost.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        assertLockScreenShown();
    }

    @Test
    public void accessibilityEventOfLockedAppShowsLockScreen() {
        Application app = LockHost.prepare();
        LockHost.app("com.example.bank", true);
        LockHost.enableAccessibility(app);
        LockHost.startCore(app);
        InteractionAccessibilityService accessibility = LockHost.start(InteractionAccessibilityService.class);
        // Runs main-looper work queued by starting the service before the event is delivered.
        LockHost.idle();

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.bank");
        event.setClassName("com.example.bank.Main");
        // Called directly, as the system would on a window change, with the locked package and an
        // activity class of it.
        accessibility.onAccessibilityEvent(event);
        LockHost.idle();

        assertLockScreenShown();
    }

    private static void assertLockScreenShown() {
        Dialog shown = ShadowDialog.getLatestDialog();
        // A dismissed LockDialog would still be the latest dialog, so isShowing is checked as well
        // as the type.
        assertTrue(shown instanceof LockDialog);
        assertTrue(shown.isShowing());
    }
}
