/*
 * Exercises the welcome guide that a first launch shows: three pages in a ViewPager, a Next button
 * that reads OK on the last page, and a Skip button. Either way out ends on SetupLockUiFragment
 * and marks the guide shown in AppPreferences. Pages are found by their tag, which is the page
 * index as a string. The last test serves PermissionService and turns accessibility on to watch
 * the permissions page react.
 */
package com.brivirel.applock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.MainLockActivity;
import com.brivirel.applock.prefs.AppPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideFragmentTest {

    private ActivityController<MainLockActivity> controller;

    @After
    public void tearDown() {
        // Every test reaches launch(), which assigns controller, before this runs.
        controller.pause().stop().destroy();
    }

    private MainLockActivity launch() {
        // Nothing is written to preferences after prepare, so the guide is what this launch shows.
        Steps.prepare();
        controller = Robolectric.buildActivity(MainLockActivity.class).setup();
        Steps.idle();
        return controller.get();
    }

    private static String title(ViewPager pager, int page) {
        // Finds a page by the tag String.valueOf(page), such as "2" for the permissions page; if
        // that page view is not attached, this returns null and the next line throws
        // NullPointerException.
        View view = pager.findViewWithTag(String.valueOf(page));
        return ((TextView) view.findViewById(R.id.tv_welcome_title)).getText().toString();
    }

    @Test
    public void nextWalksThreePagesThenOpensPinSetup() {
        MainLockActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Button next = activity.findViewById(R.id.btn_next);

        // A count of 3 makes 0 to 2 the valid page indices for title().
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tutorial_welcome_title), title(pager, 0));
        assertEquals(activity.getString(R.string.tutorial_lock_title), title(pager, 1));
        assertEquals(activity.getString(R.string.tutorial_permissions_title), title(pager, 2));
        // the permissions page lists what is missing, accessibility among it
        assertEquals(View.VISIBLE, pager.findViewWithTag("2")
                .findViewById(R.id.permission_item_accessibility).getVisibility());

        Steps.click(next);
        Steps.click(next);
        // Two taps from page 0 reach page 2, the last one, where Next reads OK and Skip is hidden.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.tutorial_button_OK), next.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_skip).getVisibility());

        Steps.click(next);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof SetupLockUiFragment);
        // A third tap on the last page ends the guide and records that it was shown.
        assertTrue(AppPreferences.getInstance().isWelcomeGuideShown());
    }

    @Test
    public void skipOpensPinSetupAndTheGuideIsNotShownAgain() {
        MainLockActivity activity = launch();
        Steps.click(activity.findViewById(R.id.btn_skip));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof SetupLockUiFragment);
        // Destroying the activity and building a new one over the same preferences tests
        // persistence: the second launch opens PIN setup directly, so Skip recorded the guide as
        // shown too.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MainLockActivity.class).setup();
        Steps.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof SetupLockUiFragment);
    }

    @Test
    public void grantingAccessibilityTurnsThePermissionsPageToOk() {
        // Steps.prepare runs here and again inside launch(); the service is registered between the
        // two calls, before the activity is built, so binds made during the launch can reach it.
        Steps.prepare();
        Steps.servePermissionService();
        MainLockActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);

        Steps.setAccessibility(true);
        // Plain idle runs only work already due; idleFor moves the clock two seconds and runs what
        // falls due in that span, which is when the page switches to its OK title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.tutorial_permissions_OK_title), title(pager, 2));
    }
}
