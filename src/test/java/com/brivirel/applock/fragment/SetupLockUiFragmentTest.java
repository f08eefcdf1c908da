/*
 * Checks PIN creation on SetupLockUiFragment, the page a launch shows once the welcome guide is
 * marked shown and no passcode exists. Entries are typed with Steps.tapPin on the real keypad.
 * Results are read back from PinManager's PasscodeManager and from the default SharedPreferences.
 * One test covers a mismatch, a success and the hand-off to QuestionFragment; the other checks
 * that the first entry survives a recreation.
 */
package com.brivirel.applock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.MainLockActivity;
import com.brivirel.applock.lockui.pin.PasscodeManager;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.prefs.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupLockUiFragmentTest {

    private ActivityController<MainLockActivity> controller;

    @After
    public void tearDown() {
        // Both tests assign controller before any assertion can fail, so this always has an
        // activity to release.
        controller.pause().stop().destroy();
    }

    @Test
    public void pinTwiceIsStoredHashedThenTheQuestionFollows() {
        Steps.prepare();
        AppPreferences.getInstance().setWelcomeGuideShown(true);
        controller = Robolectric.buildActivity(MainLockActivity.class).setup();
        Steps.idle();
        MainLockActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof SetupLockUiFragment);
        PasscodeManager pins = PinManager.getInstance().getPinStorage();

        // a different confirmation is refused and the setup starts over
        ViewGroup dots = activity.findViewById(R.id.round_container);
        // Four digits complete the first entry, and the prompt in the dots row turns to
        // confirm_pin; child 0 of round_container is read as that prompt.
        Steps.tapPin(activity.getWindow().getDecorView(), "1234");
        assertEquals(activity.getString(R.string.confirm_pin), ((TextView) dots.getChildAt(0)).getText().toString());
        Steps.tapPin(activity.getWindow().getDecorView(), "1235");
        // A mismatched confirmation saves nothing and puts the prompt back to setup_pin, so the
        // next four digits count as a new first entry.
        assertFalse(pins.hasPasscode());
        assertEquals(activity.getString(R.string.setup_pin), ((TextView) dots.getChildAt(0)).getText().toString());

        Steps.tapPin(activity.getWindow().getDecorView(), "1234");
        Steps.tapPin(activity.getWindow().getDecorView(), "1234");
        // checkPasscode accepts the saved PIN and rejects a neighbouring one, which shows it
        // compares the value rather than accepting any input.
        assertTrue(pins.checkPasscode("1234"));
        assertFalse(pins.checkPasscode("1235"));
        // The raw preference under key PASSCODE is read directly; it must not contain the digits,
        // so the passcode is not stored as typed.
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("PASSCODE", "");
        assertFalse(stored.contains("1234"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof QuestionFragment);
    }

    @Test
    public void rotationKeepsTheFirstEntry() {
        Steps.prepare();
        AppPreferences.getInstance().setWelcomeGuideShown(true);
        controller = Robolectric.buildActivity(MainLockActivity.class).setup();
        Steps.idle();
        Steps.tapPin(controller.get().getWindow().getDecorView(), "4321");
        // recreate() destroys the activity and builds a new one from its saved state. The second
        // four digits complete the PIN only if the first entry was carried over; otherwise they
        // would count as a new first entry and nothing would be saved.
        controller.recreate();
        Steps.idle();
        Steps.tapPin(controller.get().getWindow().getDecorView(), "4321");
        assertTrue(PinManager.getInstance().getPinStorage().checkPasscode("4321"));
    }
}
