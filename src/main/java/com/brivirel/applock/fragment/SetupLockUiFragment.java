/*
 * Shows the PIN lock screen in setup mode under a dark theme. Its presenter is created in
 * onCreateView and reports success back here. If the fragment was opened to reset the lock, it
 * finishes the host activity; otherwise it posts a BootCompletedEvent on the shared
 * InstanceHolder. Failure and exit are ignored, and the presenter's state is saved together with
 * the fragment's.
 */
package com.brivirel.applock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.event.BootCompletedEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.lockui.LockMode;
import com.brivirel.applock.lockui.LockUiCallback;
import com.brivirel.applock.lockui.pin.PinLockUIPresenter;

import timber.log.Timber;

public class SetupLockUiFragment extends Fragment {

    private PinLockUIPresenter presenter;

    private boolean isResetLock;

    public SetupLockUiFragment() {
        Timber.d("MainLockActivity SetupLockUiFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("MainLockActivity onCreateView SetupLockUiFragment");
        final Bundle args = getArguments();
        if (args != null) {
            // With no arguments or no flag, isResetLock stays false, which selects the
            // BootCompletedEvent path on success.
            isResetLock = args.getBoolean("extra_reset_lock", false);
        }
        // Cloning the inflater with a themed wrapper makes the inflated views use the dark theme
        // regardless of the activity's own theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_AppLock_Dark));
        View view = inflater.inflate(R.layout.fragment_setup_lock_ui, container, false);
        ButterKnife.bind(this, view);
        presenter = new PinLockUIPresenter(LockMode.SETUP, new LockUiCallback() {
            @Override
            public void onSuccess() {
                if (isResetLock) {
                    getActivity().finish();
                } else {
                    InstanceHolder.getInstance().post(new BootCompletedEvent());
                }
            }

            @Override
            public void onFailure() {
                //do nothing
            }

            @Override
            public void onExit() {
                //do nothing
            }
        }, savedInstanceState, view);
        presenter.show();
        Timber.d("MainLockActivity onCreateView SetupLockUiFragment end");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("MainLockActivity onResume SetupLockUiFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // presenter is assigned only in onCreateView, so this relies on the view having been
        // created before state is saved.
        presenter.saveState(outState);
        Timber.d("onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        // Releases the ButterKnife bindings made in onCreateView.
        ButterKnife.unbind(this);
    }
}
