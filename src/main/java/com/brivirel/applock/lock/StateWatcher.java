/*
 * On construction it loads every stored LockableSwitch whose type is enabled and registers a
 * SwitchReceiver for each one, keyed by type. The receivers call back onSwitchChanged. Each
 * LockableSwitch holds, in isOn, the state this class treats as current, and also whether it is
 * lockable. Messages from the lock screen and the main list arrive as events through the
 * InstanceHolder registration. release unregisters both the receivers and that subscription.
 */
package com.brivirel.applock.lock;

import android.content.Context;

import com.brivirel.applock.activity.SwitchLockActivity;
import com.brivirel.applock.database.LockableSwitchDao;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.event.AppLockChangeEvent;
import com.brivirel.applock.event.AppLockStatusEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.lock.switches.SwitchReceiver;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LockableSwitch;

import java.util.EnumMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Drives the switch locks: a change of a locked switch is reverted and SwitchLockActivity asks for
 * the PIN; an unlock applies the change. A receiver is "handled" while a change made here is still
 * settling, so the broadcasts it causes are not taken for the user's.
 */
public class StateWatcher implements SwitchReceiver.OnSwitchChangedListener {

    private final Context context;
    /**
     * At most one receiver per switch type.
     */
    private final Map<SwitchType, SwitchReceiver> receivers = new EnumMap<>(SwitchType.class);

    public StateWatcher(Context context) {
        this.context = context;
        LockableSwitchDao lockableSwitchDao = new LockableSwitchDaoImpl();
        for (LockableSwitch lockableSwitch : lockableSwitchDao.getAll()) {
            SwitchType switchType = lockableSwitch.getSwitchType();
            // Stored rows with no type, and types whose isEnabled is false, are never watched.
            if (switchType != null && switchType.isEnabled()) {
                watch(lockableSwitch);
            }
        }
        // Subscribes only after the receivers exist, so incoming events find the map already
        // filled.
        InstanceHolder.getInstance().register(this);
    }

    /**
     * Reads the live state as the stored one and registers for its broadcasts; the sticky first
     * broadcast then matches it and changes nothing.
     */
    private void watch(LockableSwitch lockableSwitch) {
        SwitchType switchType = lockableSwitch.getSwitchType();
        // The device's live state overwrites whatever value was stored.
        lockableSwitch.setOn(switchType.getController().isEnabled(context));
        SwitchReceiver receiver = new SwitchReceiver(lockableSwitch, this);
        receivers.put(switchType, receiver);
        context.registerReceiver(receiver, switchType.getIntentFilter());
    }

    @Override
    public void onSwitchChanged(SwitchType switchType) {
        SwitchReceiver receiver = receivers.get(switchType);
        // With no receiver mapped for the type, there is no stored state to compare against.
        if (receiver == null) {
            return;
        }
        LockableSwitch lockableSwitch = receiver.getSwitch();
        // The live state is read again rather than taken from the broadcast, so several broadcasts
        // about one change all compare the same value.
        boolean on = switchType.getController().isEnabled(context);
        if (on == lockableSwitch.isOn()) {
            // settled in the stored state (also the repeats of one state)
            receiver.setHandled(false);
        } else if (!receiver.isHandled()) {
            if (lockableSwitch.isLockable()) {
                Timber.d("revert %s to %b", switchType, lockableSwitch.isOn());
                receiver.setHandled(true);
                // Marks the switch as waiting for the PIN until the AppLockStatusEvent arrives.
                lockableSwitch.setLockedNow(true);
                switchType.getController().setEnabled(context, lockableSwitch.isOn());
                SwitchLockActivity.start(context, switchType);
            } else {
                // A switch that is not lockable just follows the user, and its new state becomes
                // the stored one.
                lockableSwitch.setOn(on);
            }
        }
    }

    /**
     * From SwitchLockActivity: an unlock applies the change that was reverted.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AppLockStatusEvent event) {
        SwitchReceiver receiver = receivers.get(event.getAppLock());
        if (receiver != null) {
            LockableSwitch lockableSwitch = receiver.getSwitch();
            if (event.isEnabled()) {
                // The change that was reverted is the opposite of the stored state, because the
                // revert restored the stored state.
                boolean wanted = !lockableSwitch.isOn();
                lockableSwitch.setOn(wanted);
                // Set to handled before setEnabled, so the broadcasts caused by this change are
                // not taken for the user's and reverted again.
                receiver.setHandled(true);
                event.getAppLock().getController().setEnabled(context, wanted);
            }
            // Cleared whether or not the unlock succeeded.
            lockableSwitch.setLockedNow(false);
        }
    }

    /**
     * From the main list: a switch lock turned on or off.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AppLockChangeEvent event) {
        SwitchType switchType = event.getAppLock();
        SwitchReceiver receiver = receivers.get(switchType);
        if (receiver != null) {
            // For a watched switch only the lockable flag changes; the receiver stays registered
            // even when the lock is turned off.
            receiver.getSwitch().setLockable(event.isEnabled());
        } else if (switchType.isEnabled()) {
            LockableSwitch lockableSwitch = new LockableSwitch(switchType);
            lockableSwitch.setLockable(event.isEnabled());
            watch(lockableSwitch);
        }
    }

    public void release() {
        InstanceHolder.getInstance().unregister(this);
        for (SwitchReceiver receiver : receivers.values()) {
            // Every receiver in the map was registered in watch, so each one is unregistered
            // exactly once.
            context.unregisterReceiver(receiver);
        }
        receivers.clear();
    }
}
