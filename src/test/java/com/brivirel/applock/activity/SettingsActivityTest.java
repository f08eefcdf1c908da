/*
 * Opens SettingsActivity and works its SettingsFragment through preference clicks and the dialogs
 * they open. The first test checks that the fingerprint switch is hidden without sensor set-up,
 * that the lock strategy dialog stores its choice in AppPreferences, and that the reset preference
 * starts ResetLockActivity. The second follows the fingerprint switch through an accessibility
 * prompt and the system settings, then back into a rebuilt SettingsActivity that must have
 * fingerprint turned on. The third recreates the activity and counts SettingsFragment instances.
 * Every test must call open, since tearDown destroys the controller that open sets.
 */
package com.brivirel.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.TwoStatePreference;
import android.widget.ListView;

import com.brivirel.applock.R;
import com.brivirel.applock.fragment.SettingsFragment;
import com.brivirel.applock.fragment.Steps;
import com.brivirel.applock.lock.strategy.LockMode;
import com.brivirel.applock.prefs.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Builds the activity through resume, idles, and returns the fragment held in
     * container_fragment_settings; a different fragment there would fail the cast.
     */
    private SettingsFragment open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Steps.idle();
        return (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment_settings);
    }

    @Test
    public void lockStrategyIsWhatTheLockReadsAndResetOpensTheForgotScreen() {
        Steps.prepare();
        SettingsFragment settings = open();
        // No fingerprint hardware is set up in this test, so the switch must be hidden.
        assertFalse(settings.findPreference("pref_finger_print_ready").isVisible());

        settings.findPreference("pref_lock_strategy").performClick();
        Steps.idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getView builds the row for position 1, and the click passes position and id 1, so the
        // second entry of the strategy list is chosen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Steps.idle();
        // The choice is read back from AppPreferences, the value the test name says the lock
        // reads.
        assertEquals(LockMode.SCREEN_LOCK, AppPreferences.getInstance().getLockStrategy());

        settings.findPreference(settings.getString(R.string.reset_lock)).performClick();
        assertEquals(ResetLockActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintWaitsForAccessibilityThenSettingsComeBackWithItOn() {
        Application app = Steps.prepare();
        Steps.servePermissionService();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        TwoStatePreference fingerprint = (TwoStatePreference) open().findPreference("pref_finger_print_ready");
        assertTrue(fingerprint.isVisible() && fingerprint.isEnabled());

        // With accessibility still off, clicking must leave the switch unchecked and raise a
        // prompt. The prompt's positive button leads to the system accessibility settings.
        fingerprint.performClick();
        Steps.idle();
        assertFalse(fingerprint.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        // the user turns the service on in the system screen; the app brings its settings back
        Steps.setAccessibility(true);
        // The one-second idle gives the app time to notice the service turning on and start
        // SettingsActivity again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
        controller.pause().stop().destroy();
        // The old controller is destroyed and the returned intent builds a new activity. After 500
        // ms the stored fingerprint flag must be on.
        controller = Robolectric.buildActivity(SettingsActivity.class, back).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(AppPreferences.getInstance().isFingerPrintReady());
    }

    @Test
    public void rotationKeepsOneSettingsList() {
        Steps.prepare();
        open();
        // Recreating, as on rotation, must restore the existing fragment and not add another.
        // Counting every fragment catches a duplicate that a lookup by container id would hide.
        controller.recreate();
        Steps.idle();
        int lists = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof SettingsFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
