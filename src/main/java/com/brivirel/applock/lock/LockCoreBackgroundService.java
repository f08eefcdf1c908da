/*
 * Runs the app-lock machinery as a sticky background service. onCreate wires a
 * ProcessDataSourceController, a LockController and a ProcessAppearHandler behind a Messenger, and
 * binds to PermissionService to hear of permission changes. Clients that bind get the Messenger's
 * binder, and their messages reach the handler, which forwards appearances to the LockController.
 * An RTC alarm that starts this service again is re-armed on every start and one second after
 * destroy, so the service keeps being restarted. Overlay permission changes switch locking and
 * usage-stats polling and show or cancel notifications.
 */
package com.brivirel.applock.lock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.brivirel.applock.notification.NotificationHelper;
import com.brivirel.applock.notification.NotificationType;
import com.brivirel.applock.lock.pooling.PoolingService;
import com.brivirel.applock.permission.PermissionListener;
import com.brivirel.applock.permission.PermissionService;
import com.brivirel.applock.permission.PermissionType;
import com.brivirel.applock.tool.OrientationTracker;
import com.brivirel.applock.tool.WorkerService;
import com.brivirel.applock.util.AccessibilityUtils;
import com.brivirel.applock.util.AppConstants;
import com.brivirel.applock.util.OverlayPermission;
import com.brivirel.applock.util.UsageAccessChecker;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LockCoreBackgroundService extends WorkerService implements PermissionListener {

    /**
     * Start intent for this service, fired by the alarm. It is created in onCreate, so
     * scheduleAlarm relies on onCreate having run.
     */
    private PendingIntent alarmIntent;
    private ProcessDataSourceController processDataSource;
    private StateWatcher stateWatcher;
    private LockController lockController;
    private Messenger messenger;
    /**
     * True from onServiceConnected with a binder until onServiceDisconnected. Listener removal
     * depends on it.
     */
    private boolean serviceBound;
    private PermissionService permissionService;
    private OrientationTracker orientationTracker;

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind");
        // Clients get the Messenger, so their messages land in ProcessAppearHandler.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        // Built first because the handler and the permission binding both need it.
        processDataSource = new ProcessDataSourceController(this);

        Intent intent = new Intent(this, PermissionService.class);
        // Binding is asynchronous, so listeners are attached only in onServiceConnected.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        stateWatcher = new StateWatcher(getApplicationContext());
        orientationTracker = new OrientationTracker(this);

        lockController = new LockController(this);

        ProcessAppearHandler handler = new ProcessAppearHandler(getApplicationContext(), lockController, processDataSource);
        messenger = new Messenger(handler);

        Intent rescheduleIntent = new Intent(this, LockCoreBackgroundService.class);
        rescheduleIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
        // service.
        alarmIntent = PendingIntent.getService(this, 0, rescheduleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // On M and later the overlay permission is checked again here, and without it polling is
        // stopped as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDraw = OverlayPermission.hasOverlayPermission(this);
            lockController.setEnabled(canDraw);
            if (!canDraw) {
                processDataSource.disablePooling();
            }
        }

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Timber.d("onStartCommand");
        //schedule next relock check
        long when = System.currentTimeMillis() + AppConstants.RELOCK_INTERVAL;
        // The alarm itself starts this service, so each start re-arms it RELOCK_INTERVAL later,
        // forming a repeating cycle.
        scheduleAlarm(when);
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
            // Polling starts only when the controller's flag says it is off. Starting it directly
            // here leaves that flag false.
            if (!processDataSource.isPoolingEnabled() && UsageAccessChecker.isUsageStatsSupported(getApplicationContext())) {
                Intent serviceIntent = new Intent(this, PoolingService.class);
                startService(serviceIntent);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Arms a restart one second ahead before teardown.
        long when = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(1);
        scheduleAlarm(when);
        super.onDestroy();
        Timber.d("onDestroy");
        // Drops queued worker tasks, such as a pending permission runnable, before the objects
        // they touch are released.
        getWorkerHandler().removeCallbacksAndMessages(null);
        // Listeners are removed only while bound, but the connection is still unbound below.
        if (permissionService != null && serviceBound) {
            permissionService.removeListener(this);
            permissionService.removeListener(processDataSource);
        }
        stateWatcher.release();
        lockController.release();
        processDataSource.release();
        unbindService(serviceConnection);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The lock screen is a window of this service, so it learns of rotation from here.
        orientationTracker.onOrientationChanged(newConfig.orientation);
    }

    @Override
    protected Handler.Callback createCallback() {
        // The callback consumes no message, because its handleMessage returns false.
        return callback;
    }

    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    private void scheduleAlarm(long when) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling before setting keeps a single pending alarm. An RTC alarm does not wake the
        // device.
        alarmManager.cancel(alarmIntent);
        alarmManager.set(AlarmManager.RTC, when, alarmIntent);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder != null) {
                serviceBound = true;
                // The cast to LocalBinder requires PermissionService to run in this process.
                PermissionService.LocalBinder binder = (PermissionService.LocalBinder) iBinder;
                permissionService = binder.getService();
                // This service listens only on M and later, where overlay permission can change at
                // runtime. The data source controller listens on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionService.addListener(LockCoreBackgroundService.this);
                }
                permissionService.addListener(processDataSource);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (permissionService != null && serviceBound) {
                permissionService.removeListener(LockCoreBackgroundService.this);
                permissionService.removeListener(processDataSource);
            }
            serviceBound = false;
            permissionService = null;
        }
    };

    @Override
    public void onPermissionChanged(final PermissionType permissionType, final boolean enabled) {
        if (permissionType == PermissionType.DRAW_OVER) {
            // Posted to the worker handler instead of running on the calling thread.
            getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                    Timber.d("DrawOverlayWindow state changed, canDrawOverlays %b", enabled);
                    lockController.setEnabled(enabled);
                    // Losing the overlay disables locking, stops polling if it was on, and shows a
                    // notification.
                    if (!enabled) {
                        if (processDataSource.isPoolingEnabled()) {
                            processDataSource.disablePooling();
                        }
                        notificationHelper.show(NotificationType.CONTENT_OVERLAY_DISABLED, null);
                    } else {
                        notificationHelper.cancel(NotificationType.CONTENT_OVERLAY_DISABLED);
                        // With neither source active, polling starts if usage access is granted.
                        // If usage stats are supported but access is missing, a usage-stats
                        // notification is shown. If they are unsupported, an accessibility
                        // notification is shown.
                        if (!processDataSource.isAccessibilityEnabled() && !processDataSource.isPoolingEnabled()) {
                            if (UsageAccessChecker.isUsageStatsSupported(getApplicationContext())) {
                                if (UsageAccessChecker.isUsageAccessGranted(getApplicationContext()))
                                    processDataSource.enablePooling();
                                else
                                    notificationHelper.show(NotificationType.USAGE_STATS_DISABLED, NotificationHelper.defaultExtras);
                            } else {
                                notificationHelper.show(NotificationType.ACCESSIBILITY_DISABLED_URGENT, null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Accessibility and service-state changes need no action here.
     */
    @Override
    public void onAccessibilityChanged(boolean enabled) {
    }

    @Override
    public void onServiceStateChanged(boolean enabled) {
    }
}
