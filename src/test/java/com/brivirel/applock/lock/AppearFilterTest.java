/*
 * Sends foreground reports straight to the core service's Messenger through LockHost.appear and
 * counts lock screens with Robolectric's record of shown dialogs. Three packages are marked
 * locked, AppLock's own among them, and one is made the only input method. The count therefore
 * moves only for the reports the filter lets through.
 */
package com.brivirel.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brivirel.applock.activity.LockDialog;
import com.brivirel.applock.activity.MainLockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Which foreground reports reach the lock: a repeat of the same app, a keyboard and AppLock's own
 * lock window are passed over; the recents screen closes the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppearFilterTest {

    private static final String BANK = "com.example.bank";
    private static final String KEYS = "com.example.keys";

    private static int lockScreens() {
        // Counts every dialog shown during this test, dismissed or not, so the count only rises
        // and each new lock screen shows up as an increment.
        return ShadowDialog.getShownDialogs().size();
    }

    @After
    public void tearDown() {
        LockHost.stop();
    }

    @Test
    public void repeatsKeyboardsAndOwnWindowsAreNotLocked() {
        Application app = LockHost.prepare();
        LockHost.app(BANK, true);
        LockHost.app(KEYS, true);
        LockHost.app(app.getPackageName(), true);
        // Registering KEYS as the only installed input method is what marks its locked package as
        // a keyboard.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(KEYS, KEYS + ".Ime", "Keys", null)));
        LockHost.enableAccessibility(app);
        LockCoreBackgroundService core = LockHost.startCore(app);

        LockHost.appear(core, 13, BANK, "com.example.bank.Main");
        // A second activity of the same package is a repeat, and the keyboard package is passed
        // over even though it is marked locked. The count therefore stays at the one lock screen
        // that BANK's first report opened.
        LockHost.appear(core, 13, BANK, "com.example.bank.Other");
        LockHost.appear(core, 13, KEYS, "com.example.keys.Ime");
        assertEquals(1, lockScreens());

        // AppLock's own package is marked locked above. Reports of its lock dialog class and of a
        // bare FrameLayout add nothing, but its MainLockActivity brings a second lock screen.
        LockHost.appear(core, 4, app.getPackageName(), LockDialog.class.getName());
        LockHost.appear(core, 4, app.getPackageName(), "android.widget.FrameLayout");
        assertEquals(1, lockScreens());
        LockHost.appear(core, 4, app.getPackageName(), MainLockActivity.class.getName());
        assertEquals(2, lockScreens());

        LockHost.appear(core, 13, "com.android.systemui", "com.android.systemui.recents.RecentsActivity");
        // The latest dialog is the one opened for MainLockActivity, and the recents report leaves
        // it dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
