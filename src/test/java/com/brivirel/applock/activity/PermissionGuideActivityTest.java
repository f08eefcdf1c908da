/*
 * Follows one permission request from the main screen's setup pager to the guide shown over the
 * system settings. Tapping the accessibility row must open accessibility settings at once and,
 * after a delay, start PermissionGuideActivity with the permission type in "perm_type". That
 * second intent is then used to build the guide itself. The guide's title and description must be
 * the accessibility texts, and its OK button must finish it.
 */
package com.brivirel.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.brivirel.applock.fragment.Steps;
import com.brivirel.applock.permission.PermissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {

    @Test
    public void tappingAPermissionOpensItsSettingsWithTheGuideOnTop() {
        Steps.prepare();
        ActivityController<MainLockActivity> main = Robolectric.buildActivity(MainLockActivity.class).setup();
        Steps.idle();
        // The row is searched for only inside the viewpager page whose view tag is "2".
        View row = main.get().findViewById(R.id.viewpager).findViewWithTag("2")
                .findViewById(R.id.permission_item_accessibility);

        row.performClick();
        // The settings screen is started synchronously by the click, before any idling.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());
        // The guide starts later on the main looper, so 500 ms are idled before reading the next
        // started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PermissionType.ACCESSIBILITY, guide.getSerializableExtra("perm_type"));
        main.pause().stop().destroy();

        // Built from the exact intent the main screen started, so the guide reads the same
        // "perm_type" extra.
        ActivityController<PermissionGuideActivity> controller =
                Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup();
        PermissionGuideActivity activity = controller.get();
        assertEquals(activity.getString(R.string.overlay_ac_title),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.overlay_ac_desc),
                ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        Steps.click(activity.findViewById(R.id.btn_ok));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
