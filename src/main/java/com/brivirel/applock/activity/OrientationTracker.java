/*
 * Logs whether the display is landscape or portrait once the tracked activity has stayed resumed
 * with no configuration change for 30 seconds. This happens only on large screens. Each resume or
 * configuration change restarts the single pending Timer, and pause cancels it.
 */
package com.brivirel.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.brivirel.applock.tracking.TrackingManager;
import com.brivirel.applock.util.LayoutUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class OrientationTracker {
    /**
     * Held weakly, so a pending report does not keep the context alive. reportOrientation does
     * nothing once the context is gone.
     */
    private WeakReference<Context> contextRef;
    private Timer timer;
    /**
     * Fixed at construction from LayoutUtils.isLargeScreen(). When it is false, no timer is ever
     * scheduled.
     */
    private final boolean enabled;

    public OrientationTracker(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.enabled = LayoutUtils.isLargeScreen();
    }

    public void onActivityResumed(Activity activity) {
        scheduleReport();
    }

    public void onOrientationChanged() {
        scheduleReport();
    }

    public void onActivityPaused(Activity activity) {
        cancelTimer();
    }

    // reports the orientation once it has stayed unchanged for 30 seconds
    private void scheduleReport() {
        if (enabled) {
            // Cancelling first leaves at most one report pending. Timer.cancel also ends the old
            // timer's background thread.
            cancelTimer();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reportOrientation();
                }
            }, TimeUnit.SECONDS.toMillis(30));
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void reportOrientation() {
        Context context = contextRef.get();
        if (context != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                display.getRealSize(size);
            else
                display.getSize(size);
            // Compares the full display size. For example, 1920x1080 gives Landscape, 1080x1920
            // gives Portrait, and a square display also counts as Portrait.
            String orientation = (size.x > size.y) ? "Landscape" : "Portrait";
            TrackingManager.getInstance().getFacebookLogger().logEvent("Orientation Used", "Orientation", orientation);
        }
    }
}
