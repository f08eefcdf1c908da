/*
 * A broadcast receiver tied to one LockableSwitch. On any broadcast it receives, it reports that
 * switch's type to the listener, whatever the intent carries; the intent is used only for the log.
 * The handled flag is stored for callers and is not read here.
 */
package com.brivirel.applock.lock.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.applock.model.LockableSwitch;

import timber.log.Timber;

public class SwitchReceiver extends BroadcastReceiver {

    public static interface OnSwitchChangedListener {
        void onSwitchChanged(SwitchType switchType);
    }

    private final LockableSwitch lockableSwitch;
    private final OnSwitchChangedListener listener;
    private boolean handled;

    public SwitchReceiver(LockableSwitch lockableSwitch, OnSwitchChangedListener listener) {
        super();
        this.lockableSwitch = lockableSwitch;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Timber.d("onReceive Action %s", intent.getAction());
        SwitchType switchType = lockableSwitch.getSwitchType();
        // The type is read from the switch on each broadcast, not cached at construction.
        listener.onSwitchChanged(switchType);
    }

    public LockableSwitch getSwitch() {
        return lockableSwitch;
    }

    public SwitchType getSwitchType() {
        return lockableSwitch.getSwitchType();
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
