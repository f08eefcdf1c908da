package com.brivirel.applock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivirel.applock.R;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.ServiceStoppedEvent;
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
public class LockUIQuestionFragmentTest {

    /** Stands where a host screen would wait for the end of the setup. */
    public static class Done {
        int count;

        public void onEvent(ServiceStoppedEvent event) {
            count++;
        }
    }

    private final Done done = new Done();
    private ActivityController<FragmentActivity> controller;

    @After
    public void tearDown() {
        InstanceHolder.getInstance().unregister(done);
        controller.pause().stop().destroy();
    }

    @Test
    public void pinTwiceInFieldsThenTheQuestionEndsTheSetup() {
        Steps.prepare();
        InstanceHolder.getInstance().register(done);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        LockUIQuestionFragment fragment = new LockUIQuestionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        Steps.idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // the pager's own Continue, below the pages (the question page holds one too)
        ViewGroup root = (ViewGroup) fragment.getView();
        View next = root.getChildAt(root.getChildCount() - 1);

        ((EditText) activity.findViewById(R.id.et_pin_first)).setText("2468");
        ((EditText) activity.findViewById(R.id.et_pin_second)).setText("2486");
        Steps.click(next);
        assertEquals(activity.getString(R.string.pins_not_equal),
                ((TextInputLayout) activity.findViewById(R.id.input_pin_second)).getError().toString());
        assertEquals(0, pager.getCurrentItem());
        assertFalse(PinManager.getInstance().getPinStorage().hasPasscode());

        ((EditText) activity.findViewById(R.id.et_pin_second)).setText("2468");
        Steps.click(next);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(PinManager.getInstance().getPinStorage().checkPasscode("2468"));

        ((EditText) activity.findViewById(R.id.et_answer)).setText("Rex");
        Steps.click(next);
        assertEquals(AnswerHasher.hash("Rex"), AppPreferences.getInstance().getSecretAnswer());
        assertTrue(done.count > 0);
    }
}
