/*
 * Drives the lock service through LockHost with the lock-strategy preference stored as "1". The
 * PIN is entered on a locked app's dialog, and switching to an unlocked app and back leaves that
 * same dismissed dialog as the latest. Only after a screen-off broadcast does returning to the
 * locked app produce a new dialog that is showing.
 */
package com.brivirel.applock.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * In "until the screen goes off" mode an unlocked app stays open across app switches, and the
 * screen going off locks it again.
 */
@RunWith(RobolectricTestRunner.class)
public class LockStrategyTest {

    private static final String BANK = "com.example.bank";
    private static final String HOME = "com.example.home";

    @After
    public void tearDown() {
        LockHost.stop();
    }

    @Test
    public void screenLockModeAsksAgainOnlyAfterScreenOff() {
        Application app = LockHost.prepare();
        // as the settings screen stores the choice
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_lock_strategy", "1").commit();
        // BANK is marked locked and HOME is not, so only the appearances of BANK can raise a lock
        // dialog.
        LockHost.app(BANK, true);
        LockHost.app(HOME, false);
        LockCoreBackgroundService core = LockHost.startCore(app);

        LockHost.appear(core, 13, BANK, "");
        Dialog first = ShadowDialog.getLatestDialog();
        LockHost.press(first.getWindow().getDecorView(), LockHost.PIN);
        assertFalse(first.isShowing());
        LockHost.appear(core, 13, HOME, "");
        LockHost.appear(core, 13, BANK, "");
        // The latest dialog is still the first, already dismissed one, so returning to BANK raised
        // no new lock.
        assertSame(first, ShadowDialog.getLatestDialog());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the main looper deliver the screen-off broadcast before the next app appearance is
        // reported.
        LockHost.idle();
        LockHost.appear(core, 13, HOME, "");
        LockHost.appear(core, 13, BANK, "");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }
}
