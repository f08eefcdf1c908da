/*
 * Listeners reach the service through LocalBinder. The first addListener starts a one-second poll
 * on the main looper. checkPermissions compares each PermissionType's live state with the last one
 * kept in states and tells every listener about each difference. Removing the last listener, or
 * destroying the service, stops the poll. Listeners hear onServiceStateChanged at each start and
 * stop.
 */
package com.brivirel.applock.permission;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Bound local service that watches the three permissions of PermissionType while listeners are
 * attached, and tells them on the main thread when one changes.
 */
public class PermissionService extends Service {

    private static final long CHECK_INTERVAL = TimeUnit.SECONDS.toMillis(1);

    private final IBinder binder = new LocalBinder();
    /**
     * Copy-on-write, so a listener can remove itself during a callback without breaking the loop.
     */
    private final List<PermissionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The last seen grant state per type; it is filled in onCreate, so the first poll reports only
     * real changes.
     */
    private final EnumMap<PermissionType, Boolean> states = new EnumMap<>(PermissionType.class);
    /**
     * Bound to the main looper, so the poll and every callback run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean watching;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkPermissions();
            // Reposted only while watching, so stopWatching ends the chain even when this run is
            // already underway.
            if (watching) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public class LocalBinder extends Binder {
        public PermissionService getService() {
            return PermissionService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (PermissionType type : PermissionType.values()) {
            states.put(type, type.isGranted(this));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops first, so the remaining listeners are told false before they are dropped.
        stopWatching();
        listeners.clear();
    }

    public void addListener(PermissionListener listener) {
        // A duplicate add is ignored, so each listener hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Example: the first listener starts the poll and is told true; a second listener added
        // later is not told, because watching is already true.
        if (!watching) {
            watching = true;
            // The first check runs one interval after the start, not immediately.
            handler.postDelayed(checkRunnable, CHECK_INTERVAL);
            for (PermissionListener l : listeners) {
                l.onServiceStateChanged(true);
            }
        }
    }

    public void removeListener(PermissionListener listener) {
        listeners.remove(listener);
        // Only the last removal stops the poll; a listener removed earlier is not told about the
        // stop.
        if (listeners.isEmpty()) {
            stopWatching();
        }
    }

    /**
     * Whether the accessibility permission, the one the screens wait for, is granted.
     */
    public boolean isPermissionGranted() {
        return PermissionType.ACCESSIBILITY.isGranted(this);
    }

    private void stopWatching() {
        if (watching) {
            watching = false;
            handler.removeCallbacks(checkRunnable);
            for (PermissionListener l : listeners) {
                l.onServiceStateChanged(false);
            }
        }
    }

    private void checkPermissions() {
        for (PermissionType type : PermissionType.values()) {
            boolean granted = type.isGranted(this);
            Boolean old = states.get(type);
            // old is never null after onCreate; the null check guards the unboxing in the
            // comparison.
            if (old == null || old != granted) {
                states.put(type, granted);
                Timber.d("permission %s granted %b", type, granted);
                for (PermissionListener listener : listeners) {
                    listener.onPermissionChanged(type, granted);
                    // Each listener hears an accessibility change twice: once as a general
                    // permission change and once through onAccessibilityChanged.
                    if (type == PermissionType.ACCESSIBILITY) {
                        listener.onAccessibilityChanged(granted);
                    }
                }
            }
        }
    }
}
