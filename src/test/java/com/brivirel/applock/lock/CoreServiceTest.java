/*
 * Tests the lifecycle and permission watch of LockCoreBackgroundService. The first test follows a
 * boot broadcast to the started-service intent, builds the service from that intent and inspects
 * the AlarmManager shadow. The second binds a real PermissionService, steps the watch with check()
 * and reads posted notifications by their NotificationType id.
 */
package com.brivirel.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivirel.applock.notification.NotificationType;
import com.brivirel.applock.permission.PermissionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The core lock service starts at boot, keeps its relock alarm and tells the user, by
 * notification, which permission locking lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @After
    public void tearDown() {
        LockHost.stop();
    }

    @Test
    public void bootStartsServiceWhichKeepsTheRelockAlarm() {
        Application app = LockHost.prepare();
        // Clearing first means the started service read below can only come from the boot
        // broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        LockHost.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockCoreBackgroundService.class.getName(), started.getComponent().getClassName());

        ServiceController<LockCoreBackgroundService> core = Robolectric.buildService(LockCoreBackgroundService.class, started)
                .create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The relock alarm is an RTC alarm about ten minutes ahead, that is now plus 600000 ms,
        // allowing one second of drift between scheduling and this check.
        assertEquals(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10), alarm.getTriggerAtMs(), 1000);
        // Its PendingIntent targets the core service itself, so the alarm starts the service
        // again.
        assertEquals(LockCoreBackgroundService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // killed, it comes back a second later
        core.destroy();
        // After destruction exactly one alarm remains, due about 1000 ms ahead within 500 ms, so
        // the ten-minute alarm is no longer scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(System.currentTimeMillis() + 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 500);
    }

    @Test
    public void missingPermissionsArePostedAsNotifications() {
        Application app = LockHost.prepare();
        // Started through LockHost.start so that stop() destroys it; its binder is registered so
        // binds to PermissionService reach this instance.
        PermissionService permissions = LockHost.start(PermissionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PermissionService.class), permissions.onBind(null));
        LockCoreBackgroundService core = LockHost.startCore(app);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        ShadowSettings.setCanDrawOverlays(false);
        // With drawing over other apps denied, a single watch round is enough to post the overlay
        // notification.
        check(core);
        assertNotNull(notifications.getNotification(NotificationType.CONTENT_OVERLAY_DISABLED.getId()));

        // overlay back, but neither usage access nor accessibility: this host has no usage-access screen
        ShadowSettings.setCanDrawOverlays(true);
        check(core);
        // Once the overlay returns, its notification is cancelled, and with neither foreground
        // source available the urgent accessibility notification is posted.
        assertNull(notifications.getNotification(NotificationType.CONTENT_OVERLAY_DISABLED.getId()));
        assertTrue(notifications.getNotification(NotificationType.ACCESSIBILITY_DISABLED_URGENT.getId()) != null);
    }

    /** One round of the permission watch, and the service's reaction on its worker. */
    private static void check(LockCoreBackgroundService core) {
        // The order matters: the main looper is advanced first to run the round, and only then is
        // the worker drained, so the worker sees what that round handed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(core.getWorkerHandler().getLooper()).idle();
    }
}
