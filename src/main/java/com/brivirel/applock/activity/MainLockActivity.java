/*
 * The entry screen. It starts the lock background service, runs first-launch or repeat-launch
 * setup, and puts one of four fragments into the root container based on stored state. Three bus
 * events later replace that fragment. The activity stays registered on the bus from onCreate to
 * onDestroy, and in-app messages run only between onResume and onPause.
 */
package com.brivirel.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.brivirel.applock.R;
import com.brivirel.applock.event.BootCompletedEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockScreenShownEvent;
import com.brivirel.applock.event.ServiceStoppedEvent;
import com.brivirel.applock.fragment.AppLockFragment;
import com.brivirel.applock.fragment.QuestionFragment;
import com.brivirel.applock.fragment.SetupLockUiFragment;
import com.brivirel.applock.fragment.WelcomeGuideFragment;
import com.brivirel.applock.lock.LockCoreBackgroundService;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.tracking.AppMessagesHelper;

import timber.log.Timber;

public class MainLockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        setContentView(R.layout.activity_main);
        // Registration lasts from creation to destruction, not just while visible, so events can
        // arrive while the activity is stopped.
        InstanceHolder.getInstance().register(this);

        Intent i = new Intent(getApplicationContext(), LockCoreBackgroundService.class);
        // The service is started on every creation; starting a service that is already running
        // only delivers another start command.
        startService(i);

        AppPreferences preferences = AppPreferences.getInstance();

        FirstLaunchChecker launchChecker = new FirstLaunchChecker(getApplicationContext());
        if (launchChecker.isFirstLaunch()) {
            Timber.d("before firstLaunchInit");
            launchChecker.firstLaunchInit();
            Timber.d("after firstLaunchInit");
        } else {
            launchChecker.onRepeatLaunch();
        }

        FragmentManager fmg = getSupportFragmentManager();

        // A non-empty container means the fragment manager restored a fragment after re-creation,
        // and adding another would stack two fragments.
        if (fmg.findFragmentById(R.id.container_root) == null) {
            String answer = preferences.getSecretAnswer();
            // The checks run in order: no answer and guide not yet shown gives the welcome guide;
            // no passcode gives PIN setup; passcode but no answer gives the question; otherwise
            // the main list. For example, with an answer set and no passcode, the first check
            // fails on the answer and the setup fragment is shown.
            if (TextUtils.isEmpty(answer) && !preferences.isWelcomeGuideShown()) {
                Fragment fragment = new WelcomeGuideFragment();
                FragmentTransaction transaction = fmg.beginTransaction();
                transaction.add(R.id.container_root, fragment);
                transaction.commit();
            } else if (!PinManager.getInstance().getPinStorage().hasPasscode()) {
                Timber.d("MainLockActivity before SetupLockUiFragment");
                Fragment fragment = new SetupLockUiFragment();
                FragmentTransaction transaction = fmg.beginTransaction();
                transaction.add(R.id.container_root, fragment);
                transaction.commit();
            } else {
                Fragment fragment;
                if (TextUtils.isEmpty(answer)) {
                    fragment = new QuestionFragment();
                } else {
                    Timber.d("before AppLockFragment");
                    fragment = new AppLockFragment();
                }
                FragmentTransaction transaction = fmg.beginTransaction();
                transaction.add(R.id.container_root, fragment);
                transaction.commit();
            }
        }
    }

    @Override
    protected void onPause() {
        // Messages stop before super.onPause, mirroring onResume, which starts them after
        // super.onResume.
        AppMessagesHelper.stopAppMessages(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppMessagesHelper.initAppMessages(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(BootCompletedEvent event) {
        Timber.d("SetupLockSuccessEvent");
        // Moves on to the question fragment, replacing whatever the container holds.
        replaceFragment(new QuestionFragment());
    }

    @SuppressWarnings("unused")
    public void onEvent(ServiceStoppedEvent event) {
        Timber.d("SetupQuestionSuccessEvent");
        // Moves on to the main app-lock fragment.
        replaceFragment(new AppLockFragment());
    }

    @SuppressWarnings("unused")
    public void onEvent(LockScreenShownEvent event) {
        Timber.d("SetupQuestionSuccessEvent");
        // Goes back to the PIN setup fragment.
        replaceFragment(new SetupLockUiFragment());
    }


    private void replaceFragment(Fragment fragment) {
        FragmentManager fmg = getSupportFragmentManager();
        FragmentTransaction transaction = fmg.beginTransaction();
        // replace removes any fragment in the root container before adding the new one, so only
        // one fragment is shown at a time.
        transaction.replace(R.id.container_root, fragment);
        // Events also arrive while the activity is stopped, after its state was saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        // Unregisters to match the registration in onCreate, so this destroyed activity no longer
        // receives events.
        InstanceHolder.getInstance().unregister(this);
    }
}
