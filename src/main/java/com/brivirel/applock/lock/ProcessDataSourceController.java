/*
 * Chooses the source of foreground-app data. While the accessibility service is connected, the
 * usage-stats PoolingService is stopped. When it disconnects, polling restarts if usage stats are
 * supported. Changes arrive as local broadcasts through a ConnectionReceiver and as
 * PermissionListener calls, and a ConnectivityChecker is posted to the worker handler at
 * construction. The service and ProcessAppearHandler read poolingEnabled and accessibilityEnabled
 * to decide what to start and which messages to drop.
 */
package com.brivirel.applock.lock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brivirel.applock.lock.event.ConnectionListener;
import com.brivirel.applock.lock.event.ConnectionReceiver;
import com.brivirel.applock.lock.event.ConnectivityChecker;
import com.brivirel.applock.lock.pooling.PoolingService;
import com.brivirel.applock.permission.PermissionListener;
import com.brivirel.applock.permission.PermissionType;
import com.brivirel.applock.tool.WorkerService;
import com.brivirel.applock.util.UsageAccessChecker;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ProcessDataSourceController implements ConnectionListener, PermissionListener {

    /**
     * Held weakly; enable, disable and release do nothing once the service is gone.
     */
    private WeakReference<WorkerService> contextRef;
    /**
     * Starts true, so ProcessAppearHandler drops code 4 messages until polling is disabled.
     */
    private boolean poolingEnabled = true;
    private boolean accessibilityEnabled;
    private final ConnectionReceiver connectionReceiver = new ConnectionReceiver(this);

    public ProcessDataSourceController(WorkerService workerService) {
        Timber.d("ProcessDataSourceController");
        contextRef = new WeakReference<>(workerService);
        ConnectivityChecker checker = new ConnectivityChecker(workerService, this);
        workerService.getWorkerHandler().post(checker);
        LocalBroadcastManager.getInstance(workerService).registerReceiver(connectionReceiver, new IntentFilter("com.brivirel.applock.ACTION_ACCESSIBILITY_CONNECTION_CHANGED"));
    }

    /**
     * Stops and then starts the service. The flag changes only when the service is still
     * reachable.
     */
    void enablePooling() {
        Context service = contextRef.get();
        if (service != null) {
            Timber.d("enablePooling");
            Intent intent = new Intent(service, PoolingService.class);
            // A running service is restarted, so its poller picks up a usage access granted since.
            service.stopService(intent);
            service.startService(intent);
            poolingEnabled = true;
        }
    }

    void disablePooling() {
        Context service = contextRef.get();
        if (service != null) {
            Timber.d("disablePooling");
            Intent intent = new Intent(service, PoolingService.class);
            service.stopService(intent);
            poolingEnabled = false;
        }
    }

    public void release() {
        Timber.d("onDestroy");
        Context service = contextRef.get();
        if (service != null) {
            LocalBroadcastManager.getInstance(service).unregisterReceiver(connectionReceiver);
        }
        contextRef.clear();
    }

    @Override
    public void onAccessibilityConnected() {
        Timber.d("onAccessibilityEnabled");
        accessibilityEnabled = true;
        disablePooling();
    }

    @Override
    public void onAccessibilityDisconnected() {
        Timber.d("onAccessibilityDisabled");

        // Polling restarts only where usage stats are supported; the flag is cleared after that
        // either way.
        if (UsageAccessChecker.isUsageStatsSupported(contextRef.get())) {
            enablePooling();
        }
        accessibilityEnabled = false;
    }


    public boolean isPoolingEnabled() {
        return poolingEnabled;
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    @Override
    public void onAccessibilityChanged(boolean enabled) {
    }

    @Override
    public void onPermissionChanged(PermissionType permissionType, boolean enabled) {
        // Only USAGES_STATS and ACCESSIBILITY have cases; other types pass through unchanged.
        switch (permissionType) {
            case USAGES_STATS:
                Timber.d("UsageStatsEnabled state changed");
                if (!enabled) {
                    disablePooling();
                } else {
                    // Granting usage access starts polling only when accessibility is not already
                    // the source.
                    if (!isAccessibilityEnabled())
                        enablePooling();
                }
                break;
            case ACCESSIBILITY:
                if (enabled)
                    onAccessibilityConnected();
                else
                    onAccessibilityDisconnected();
                break;
        }
    }

    @Override
    public void onServiceStateChanged(boolean enabled) {
    }

}
