/*
 * Walks ResetLockActivity through a reset by secret question. The stored state is question 1, the
 * hash of "Paris", and an old PIN of "1234". A wrong answer must show answer_incorrect on the
 * input layout and keep SetupSecretQuestionFragment in place. The right answer swaps in
 * SetupLockUiFragment, where the new PIN is entered twice. Afterwards the activity finishes and
 * the PasscodeManager accepts only the new PIN.
 */
package com.brivirel.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.brivirel.applock.fragment.SetupLockUiFragment;
import com.brivirel.applock.fragment.SetupSecretQuestionFragment;
import com.brivirel.applock.fragment.Steps;
import com.brivirel.applock.lockui.pin.PasscodeManager;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.security.AnswerHasher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResetLockActivityTest {

    /**
     * Assigned by the test so that tearDown can take the activity down to destroy afterwards.
     */
    private ActivityController<ResetLockActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void rightAnswerLeadsToANewPinWrongOneIsRefused() {
        Steps.prepare();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setSecretQuestionId(1);
        // Only the hash of "Paris" is stored, yet typing "Paris" passes, so the activity must hash
        // the typed answer before comparing.
        prefs.setSecretAnswer(AnswerHasher.hash("Paris"));
        PasscodeManager pins = PinManager.getInstance().getPinStorage();
        pins.savePasscode("1234");
        controller = Robolectric.buildActivity(ResetLockActivity.class).setup();
        Steps.idle();
        ResetLockActivity activity = controller.get();
        // Question id 1 indexes secret_question, so the shown text must be the array's second
        // entry.
        assertEquals(activity.getResources().getStringArray(R.array.secret_question)[1],
                ((TextView) activity.findViewById(R.id.tw_reset_question)).getText().toString());

        EditText answer = activity.findViewById(R.id.et_answer);
        // "Rome" does not hash to the stored value, so the answer must be refused with no fragment
        // change.
        answer.setText("Rome");
        Steps.click(activity.findViewById(R.id.btn_done));
        assertEquals(activity.getString(R.string.answer_incorrect),
                ((TextInputLayout) activity.findViewById(R.id.input_layout_answer)).getError().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof SetupSecretQuestionFragment);

        answer.setText("Paris");
        Steps.click(activity.findViewById(R.id.btn_done));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof SetupLockUiFragment);
        // The new PIN is tapped twice, as entry and confirmation; only after the second does the
        // activity finish.
        Steps.tapPin(activity.getWindow().getDecorView(), "9876");
        Steps.tapPin(activity.getWindow().getDecorView(), "9876");
        assertTrue(activity.isFinishing());
        // The same PasscodeManager that held "1234" must now accept "9876" and reject the old PIN.
        assertTrue(pins.checkPasscode("9876"));
        assertFalse(pins.checkPasscode("1234"));
    }
}
