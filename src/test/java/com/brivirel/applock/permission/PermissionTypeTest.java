/*
 * Checks how the PermissionType entries report a grant, and which notifications are posted when
 * MainLockActivity's permission guide is left. Robolectric shadows set the system state:
 * ShadowSettings for overlays, a resolvable settings screen plus an app-ops mode for usage access,
 * and Steps for setup and accessibility. leaveTheGuide opens the main activity, checks the guide's
 * overlay row, destroys the activity and returns the notification shadow, so the tests read what
 * leaving posted.
 */
package com.brivirel.applock.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.MainLockActivity;
import com.brivirel.applock.fragment.Steps;
import com.brivirel.applock.util.SettingsIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionTypeTest {

    /** The system has the usage-access screen, and the app's access is set as given. */
    private static void usageAccess(Application app, int mode) {
        // Registers a resolve entry for the usage-access settings intent; without it the check
        // reports USAGES_STATS as granted.
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(SettingsIntents.createUsageAccessSettingsIntent(), screen);
        // The mode is set for this process's uid and the app's own package; the tests pass
        // MODE_IGNORED or MODE_ALLOWED.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void grantChecksFollowTheSystem() {
        Application app = Steps.prepare();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionType.DRAW_OVER.isGranted(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionType.DRAW_OVER.isGranted(app));

        // without a usage-access screen there is nothing to ask for
        assertTrue(PermissionType.USAGES_STATS.isGranted(app));
        usageAccess(app, AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionType.USAGES_STATS.isGranted(app));
        usageAccess(app, AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionType.USAGES_STATS.isGranted(app));

        // Accessibility is off after Steps.prepare, so the check stays false until Steps turns it
        // on.
        assertFalse(PermissionType.ACCESSIBILITY.isGranted(app));
        Steps.setAccessibility(true);
        assertTrue(PermissionType.ACCESSIBILITY.isGranted(app));
    }

    private static ShadowNotificationManager leaveTheGuide(Application app) {
        ActivityController<MainLockActivity> main = Robolectric.buildActivity(MainLockActivity.class).setup();
        Steps.idle();
        // Finds the page tagged "2" among the pager's views, which must already be built, hence
        // the idle just before.
        View panel = main.get().findViewById(R.id.viewpager).findViewWithTag("2");
        // The overlay row is hidden exactly when the overlay permission is already granted.
        assertEquals(Settings.canDrawOverlays(app) ? View.GONE : View.VISIBLE,
                panel.findViewById(R.id.permission_item_draw_over).getVisibility());
        // Destroying the activity is the leave; the notifications are read only after it.
        main.pause().stop().destroy();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void leavingTheGuideNotifiesWhatIsMissing() {
        Application app = Steps.prepare();
        // no overlay; no usage-access screen, so accessibility is the only way to see apps
        ShadowSettings.setCanDrawOverlays(false);
        ShadowNotificationManager notes = leaveTheGuide(app);
        assertNotNull(notes.getNotification(1));
        assertNotNull(notes.getNotification(3));
        assertNull(notes.getNotification(2));
        assertNull(notes.getNotification(4));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The first pass's notifications were cancelled above, so these checks see only what this
        // second leave posts.
        ShadowSettings.setCanDrawOverlays(true);
        // Now the usage-access screen exists but access is refused, and the expected ids flip to 2
        // and 4 instead of 1 and 3.
        usageAccess(app, AppOpsManager.MODE_IGNORED);
        notes = leaveTheGuide(app);
        assertNull(notes.getNotification(1));
        assertNotNull(notes.getNotification(2));
        assertNull(notes.getNotification(3));
        assertNotNull(notes.getNotification(4));
    }
}
