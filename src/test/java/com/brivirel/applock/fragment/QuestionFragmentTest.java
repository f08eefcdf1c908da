/*
 * Drives the security-question page of MainLockActivity under Robolectric. It starts with the
 * guide marked shown and a passcode saved, so the launch lands on QuestionFragment. The single
 * test walks through the validation errors, a successful save, a relaunch and a re-shown page, and
 * reads AppPreferences after each step. The test assigns controller and tearDown releases it, so
 * any new test must set controller before it can fail.
 */
package com.brivirel.applock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.MainLockActivity;
import com.brivirel.applock.event.BootCompletedEvent;
import com.brivirel.applock.event.InstanceHolder;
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
public class QuestionFragmentTest {

    private ActivityController<MainLockActivity> controller;

    @After
    public void tearDown() {
        // Needs controller to be assigned; if a test never sets it, this throws a
        // NullPointerException that hides the test's own result.
        controller.pause().stop().destroy();
    }

    private Fragment shown() {
        // Whatever fragment currently fills container_root; the assertions use it to tell which
        // step of the setup flow the activity is on.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container_root);
    }

    @Test
    public void ownQuestionAndAnswerAreStoredHashedThenTheListFollows() {
        Steps.prepare();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setWelcomeGuideShown(true);
        // With the guide marked shown and a passcode already saved, the launch skips both the
        // guide and PIN setup, and the assertion below confirms that the question page appears.
        PinManager.getInstance().getPinStorage().savePasscode("1234");
        controller = Robolectric.buildActivity(MainLockActivity.class).setup();
        // setup() returns once the activity is resumed; idling then runs work the activity posted
        // during startup, so the fragment it ends on is in place before anything is inspected.
        Steps.idle();
        MainLockActivity activity = controller.get();
        assertTrue(shown() instanceof QuestionFragment);
        TextInputLayout answerLayout = activity.findViewById(R.id.input_layout_answer);
        TextInputLayout questionLayout = activity.findViewById(R.id.input_layout_question);

        Steps.click(activity.findViewById(R.id.btn_continue));
        // Continue with an empty answer is rejected on the answer field, before the question is
        // considered at all.
        assertEquals(activity.getString(R.string.answer_should_not_empty), answerLayout.getError().toString());

        // the last entry lets the user type an own question, which must not stay empty
        ((Spinner) activity.findViewById(R.id.spinner_question)).setSelection(5);
        Steps.idle();
        ((EditText) activity.findViewById(R.id.et_answer)).setText("Oak");
        Steps.click(activity.findViewById(R.id.btn_continue));
        assertEquals(activity.getString(R.string.question_should_not_empty), questionLayout.getError().toString());
        // Nothing is written while validation fails, so the stored answer still reads as the empty
        // default.
        assertEquals("", prefs.getSecretAnswer());

        ((EditText) activity.findViewById(R.id.et_question)).setText("My favourite tree?");
        Steps.click(activity.findViewById(R.id.btn_continue));
        // The stored answer equals AnswerHasher.hash of the typed text, not the text itself, while
        // the typed question is stored as plain text next to index 5.
        assertEquals(AnswerHasher.hash("Oak"), prefs.getSecretAnswer());
        assertEquals(5, prefs.getSecretQuestionId());
        assertEquals("My favourite tree?", prefs.getSecretQuestion());
        assertTrue(shown() instanceof AppLockFragment);

        // set up: the next launch opens the list at once
        controller.pause().stop().destroy();
        // A fresh activity over the same preferences shows that the finished setup persists,
        // because the launch goes straight to AppLockFragment.
        controller = Robolectric.buildActivity(MainLockActivity.class).setup();
        Steps.idle();
        assertTrue(shown() instanceof AppLockFragment);

        // the question page shown again keeps the confirmed question until a new answer
        InstanceHolder.getInstance().post(new BootCompletedEvent());
        Steps.idle();
        ((Spinner) controller.get().findViewById(R.id.spinner_question)).setSelection(2);
        Steps.idle();
        // Changing the spinner alone, without confirming a new answer, leaves the stored question
        // id at 5.
        assertEquals(5, prefs.getSecretQuestionId());
    }
}
