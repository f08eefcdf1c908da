/*
 * Marks a system switch (sync or wi-fi) lockable in the database, starts the lock service, then
 * flips the switch and replays the system's change broadcast. After the first broadcast the tests
 * check that the switch is back in its old state. After a second broadcast they expect
 * SwitchLockActivity to have been started, with the switch type as an extra. lockScreenStarted
 * builds that activity from the recorded intent and keeps its controller in lockScreen, so
 * tearDown can end it. The tests then check whether the change is applied or stays reverted.
 */
package com.brivirel.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.SwitchLockActivity;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LockableSwitch;
import com.brivirel.applock.util.DisplayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * A locked switch changed by the user is put back and SwitchLockActivity asks for the PIN;
 * the right PIN applies the change, leaving the screen keeps it reverted.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchLockTest {

    /**
     * Stays null until a test reaches the lock screen; tearDown only ends the activity when it is
     * set.
     */
    private ActivityController<SwitchLockActivity> lockScreen;

    @After
    public void tearDown() {
        if (lockScreen != null) {
            // Runs the rest of the lifecycle, so the activity is destroyed before the service is
            // stopped.
            lockScreen.pause().stop().destroy();
        }
        LockHost.stop();
    }

    private static void lockSwitch(SwitchType type) {
        LockableSwitch lockableSwitch = new LockableSwitch(type);
        lockableSwitch.setLockable(true);
        // Saves one switch record marked lockable; every test does this before LockHost.startCore.
        new LockableSwitchDaoImpl().saveAll(Collections.singletonList(lockableSwitch));
    }

    /** The system's broadcast for a switch change, which the watcher hears. */
    private static void changed(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the receivers the broadcast reaches on the main looper before the test reads
        // the switch state.
        LockHost.idle();
    }

    private SwitchLockActivity lockScreenStarted(Application app, SwitchType type) {
        // Takes the next activity start recorded by the application shadow; if there is none,
        // getComponent below fails on null.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SwitchLockActivity.class.getName(), started.getComponent().getClassName());
        // The switch type must arrive as an int extra; -1 is only the value read when that extra
        // is absent.
        assertEquals(type.getId(), started.getIntExtra("extra_switch_type", -1));
        // setup runs the activity through create, start and resume, so its PIN pad views exist
        // before the test presses them.
        lockScreen = Robolectric.buildActivity(SwitchLockActivity.class, started).setup();
        return lockScreen.get();
    }

    @Test
    public void syncTurnedOnIsRevertedUntilTheRightPin() {
        Application app = LockHost.prepare();
        // Sync starts off, so turning it on is the locked change that gets reverted.
        ContentResolver.setMasterSyncAutomatically(false);
        lockSwitch(SwitchType.SYNC);
        LockHost.startCore(app);

        ContentResolver.setMasterSyncAutomatically(true);
        changed(app, "com.android.sync.SYNC_CONN_STATUS_CHANGED");
        // The first broadcast has already put sync back off, before any PIN was entered.
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        changed(app, "com.android.sync.SYNC_CONN_STATUS_CHANGED");
        SwitchLockActivity activity = lockScreenStarted(app, SwitchType.SYNC);

        LockHost.press(activity.getWindow().getDecorView(), LockHost.PIN);
        // This broadcast follows the change applied after the PIN, and sync must stay on through
        // it.
        changed(app, "com.android.sync.SYNC_CONN_STATUS_CHANGED");
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiTurnedOffStaysOnWhenTheLockScreenIsLeft() {
        Application app = LockHost.prepare();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        DisplayInfo.init(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-fi starts on, so turning it off is the locked change.
        wifi.setWifiEnabled(true);
        lockSwitch(SwitchType.WIFI);
        LockHost.startCore(app);

        wifi.setWifiEnabled(false);
        changed(app, WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertTrue(wifi.isWifiEnabled());
        changed(app, WifiManager.WIFI_STATE_CHANGED_ACTION);
        SwitchLockActivity activity = lockScreenStarted(app, SwitchType.WIFI);

        // This button is pressed instead of the PIN; the asserts below expect the activity to
        // finish while wi-fi stays on.
        activity.findViewById(R.id.pin_code_button_10).performClick();
        LockHost.idle();
        changed(app, WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertTrue(activity.isFinishing());
        // Wi-fi is still on, so the turn-off stayed reverted after the screen was left.
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void secondLockedSwitchTakesOverTheScreenOnTop() {
        Application app = LockHost.prepare();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        DisplayInfo.init(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        lockSwitch(SwitchType.WIFI);
        lockSwitch(SwitchType.SYNC);
        LockHost.startCore(app);
        // Only wi-fi changes at first, so the lock screen opens for wi-fi.
        wifi.setWifiEnabled(false);
        changed(app, WifiManager.WIFI_STATE_CHANGED_ACTION);
        changed(app, WifiManager.WIFI_STATE_CHANGED_ACTION);
        SwitchLockActivity activity = lockScreenStarted(app, SwitchType.WIFI);

        // the screen on top is reused for sync, and wi-fi stays as it was
        ContentResolver.setMasterSyncAutomatically(true);
        changed(app, "com.android.sync.SYNC_CONN_STATUS_CHANGED");
        changed(app, "com.android.sync.SYNC_CONN_STATUS_CHANGED");
        // Hands the second start intent, the one for sync, to the activity already on top instead
        // of building another activity.
        lockScreen.newIntent(shadowOf(app).getNextStartedActivity());
        LockHost.press(activity.getWindow().getDecorView(), LockHost.PIN);
        changed(app, "com.android.sync.SYNC_CONN_STATUS_CHANGED");
        // The PIN applied only the sync change; wi-fi, whose screen was taken over, stays on.
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(wifi.isWifiEnabled());
    }
}
