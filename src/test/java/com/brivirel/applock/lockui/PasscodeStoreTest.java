/*
 * Saves a PIN through one PreferencePasscodeManager and checks it through a second one built on
 * the same application. A match through the second manager must therefore come from stored state
 * and not from the first object's fields.
 */
package com.brivirel.applock.lockui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirel.applock.lockui.pin.PasscodeManager;
import com.brivirel.applock.lockui.pin.PreferencePasscodeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The salted PIN hash: no PIN matches nothing, a saved PIN still matches after a restart (same
 * salt), and clearing it leaves no PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeStoreTest {

    @Test
    public void pinMatchesAcrossRestartsUntilCleared() {
        Application app = RuntimeEnvironment.getApplication();
        PasscodeManager store = new PreferencePasscodeManager(app);
        assertFalse(store.hasPasscode());
        // Even the empty string fails to match while no PIN is saved.
        assertFalse(store.checkPasscode(""));

        store.savePasscode("0852");
        PasscodeManager restarted = new PreferencePasscodeManager(app);
        assertTrue(restarted.checkPasscode("0852"));
        assertFalse(restarted.checkPasscode("0853"));

        // Saving null through the second manager clears the PIN, and the first manager no longer
        // sees it either.
        restarted.savePasscode(null);
        assertFalse(store.hasPasscode());
        assertFalse(store.checkPasscode("0852"));
    }
}
