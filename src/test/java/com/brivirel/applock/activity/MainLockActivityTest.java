package com.brivirel.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivirel.applock.Host;
import com.brivirel.applock.R;
import com.brivirel.applock.fragment.WelcomeGuideFragment;
import com.brivirel.applock.lock.LockCoreBackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainLockActivityTest {

    @Test
    public void freshInstallStartsTheLockServiceAndShowsTheWelcomeGuide() {
        Host.prepare();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivirel.applock");
        ActivityController<MainLockActivity> controller =
                Robolectric.buildActivity(MainLockActivity.class, launch).setup();
        MainLockActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_root)
                instanceof WelcomeGuideFragment);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !LockCoreBackgroundService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(LockCoreBackgroundService.class.getName(), started.getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
