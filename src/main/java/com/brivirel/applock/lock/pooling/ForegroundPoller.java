/*
 * Finds the app in the foreground, hands it to PoolingService, then reschedules itself on the
 * service's worker handler every AppConstants.POLL_INTERVAL. On Lollipop and later it scans the
 * usage events from the last five seconds. On older releases it asks ActivityManager for the top
 * task. The service is held weakly, so once the service is collected the next run neither reports
 * nor reschedules, and the loop ends.
 */
package com.brivirel.applock.lock.pooling;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.brivirel.applock.util.AppConstants;
import com.brivirel.applock.util.UsageAccessChecker;
import com.brivirel.applock.lock.ProcessAppear;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

class ForegroundPoller implements Runnable {
    private final WeakReference<PoolingService> serviceRef;
    private final ActivityManager activityManager;
    private UsageStatsManager usageStats;
    /**
     * A scratch map keyed by timestamp and reused across queries, cleared on each one. Two events
     * with the same timestamp keep only the one read last.
     */
    private final TreeMap<Long, UsageEvents.Event> events = new TreeMap<>();

    @SuppressLint("InlinedApi")
    public ForegroundPoller(PoolingService service) {
        serviceRef = new WeakReference<>(service);
        activityManager = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE));
        // If access is not granted at construction, usageStats stays null and queryUsageEvents
        // returns EMPTY; a later grant restarts the service (ProcessDataSourceController).
        if (UsageAccessChecker.isUsageAccessGranted(service.getApplicationContext())) {
            //noinspection ResourceType
            usageStats = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
        }
    }

    @Override
    public void run() {
        PoolingService service = serviceRef.get();
        if (service != null) {
            service.sendProcessAppear(currentAppearance());
            final Handler handler = service.getWorkerHandler();
            // Rescheduling follows sendProcessAppear, so removing the handler's callbacks between
            // runs stops the loop.
            handler.postDelayed(this, AppConstants.POLL_INTERVAL);
        }
    }

    private ProcessAppear currentAppearance() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? queryUsageEvents() : queryRunningTask();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ProcessAppear queryUsageEvents() {
        // EMPTY is returned when usage access was missing at construction.
        ProcessAppear processAppear = ProcessAppear.EMPTY;
        if (usageStats != null) {
            events.clear();

            final long time = System.currentTimeMillis();
            // The window is the five seconds before now. An app brought forward earlier than that,
            // and still in front, yields EMPTY.
            final UsageEvents usageEvents = usageStats.queryEvents(time - 5000, time);
            if (usageEvents != null) {
                while (usageEvents.hasNextEvent()) {
                    final UsageEvents.Event event = new UsageEvents.Event();
                    usageEvents.getNextEvent(event);
                    events.put(event.getTimeStamp(), event);
                }
            }
            if (!events.isEmpty()) {
                // Keys are walked newest first. For example, FOREGROUND A at 100, BACKGROUND A at
                // 200 and FOREGROUND B at 210 return B with timestamp 210.
                final NavigableSet<Long> descendingKeySet = events.descendingKeySet();
                UsageEvents.Event event = null;
                for (Long ts : descendingKeySet) {
                    final UsageEvents.Event next = events.get(ts);
                    // The newest MOVE_TO_FOREGROUND event wins. If the window holds none, the
                    // result is EMPTY.
                    if (next.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        event = next;
                        break;
                    }
                }
                if (event != null) {
                    processAppear = new ProcessAppear(event.getPackageName(),
                            event.getClassName(),
                            event.getTimeStamp());
                }
            }
        }
        return processAppear;
    }

    private ProcessAppear queryRunningTask() {
        // Asks for only the most recent task; its top activity is the foreground component.
        final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        final ProcessAppear appear;
        if (runningTasks != null && !runningTasks.isEmpty()) {
            final ComponentName component = runningTasks.get(0).topActivity;
            // RunningTaskInfo carries no event time, so the time of the poll is used.
            appear = new ProcessAppear(component.getPackageName(),
                    component.getClassName(),
                    System.currentTimeMillis());
        } else {
            appear = ProcessAppear.EMPTY;
        }
        return appear;
    }
}
