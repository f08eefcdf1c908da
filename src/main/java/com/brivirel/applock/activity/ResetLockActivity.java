/*
 * Hosts the forgotten-password reset in two steps: a secret-question fragment, then a lock-setup
 * fragment once a ResetEvent arrives on the event bus. questionAnswered records which step was
 * reached and is kept through recreation, so the matching fragment is rebuilt. startForgotPassword
 * posts LockEnabledEvent(true) before opening this screen. onDestroy posts LockEnabledEvent(false)
 * and unregisters from the bus.
 */
package com.brivirel.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivirel.applock.R;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockEnabledEvent;
import com.brivirel.applock.event.ResetEvent;
import com.brivirel.applock.fragment.SetupLockUiFragment;
import com.brivirel.applock.fragment.SetupSecretQuestionFragment;

import timber.log.Timber;

public class ResetLockActivity extends BaseActivity {
    /**
     * False until a ResetEvent arrives. It is saved and restored under "extra_question_answered".
     */
    private boolean questionAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("LockController ResetLockActivity onCreate");

        setContentView(R.layout.activity_reset_lock);

        if (savedInstanceState != null) {
            questionAnswered = savedInstanceState.getBoolean("extra_question_answered", false);
        }

        InstanceHolder.getInstance().register(this);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container_root);
        // A fragment is created only when the container is empty. After recreation, the fragment
        // restored by the manager is kept and no second one is added.
        if (fragment == null) {
            if (questionAnswered) {
                fragment = new SetupLockUiFragment();
            } else {
                fragment = new SetupSecretQuestionFragment();
                fragment.setArguments(SetupSecretQuestionFragment.createResetArguments());
            }

            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(R.id.container_root, fragment);

            transaction.commit();
        }
    }

    /**
     * The event is posted before the activity starts. An open SwitchLockActivity finishes when it
     * receives LockEnabledEvent(true).
     */
    public static void startForgotPassword(Context context, boolean createNewTask){
        Timber.d("LockController ForgetPasswordEvent true");
        InstanceHolder.getInstance().post(new LockEnabledEvent(true));

        Intent intent = new Intent(context, ResetLockActivity.class);
        if (createNewTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    public void onEvent(ResetEvent event) {
        this.questionAnswered = true;
        SetupLockUiFragment fragment = new SetupLockUiFragment();
        fragment.setArguments(SetupSecretQuestionFragment.createResetArguments());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_root, fragment);
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_question_answered", questionAnswered);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("LockController ResetLockActivity onDestroy");
        Timber.d("LockController ForgetPasswordEvent false");

        de.greenrobot.event.EventBus eventBus = InstanceHolder.getInstance();
        eventBus.post(new LockEnabledEvent(false));
        // Called on the same instance that received register(this) in onCreate.
        eventBus.unregister(this);
    }
}
