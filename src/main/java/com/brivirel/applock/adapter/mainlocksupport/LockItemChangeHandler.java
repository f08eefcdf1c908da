/*
 * Applies a checked change on a lock row to a single switch type. It stores the new lockable
 * state, posts an AppLockChangeEvent carrying that state, and then logs an analytics event named
 * after the switch. Each instance serves the one SwitchType it was built with.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import com.brivirel.applock.database.LockableSwitchDao;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.event.AppLockChangeEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.tracking.TrackingManager;

class LockItemChangeHandler implements ItemChangeListener {
    private SwitchType lockType;
    private final LockableSwitchDao store;

    public LockItemChangeHandler(SwitchType lockType) {
        this.lockType = lockType;
        store = new LockableSwitchDaoImpl();
    }

    @Override
    public void onItemChanged(ListItem item) {
        boolean checked = item.isChecked();
        store.setLockableBySwitchType(lockType, checked);
        InstanceHolder.getInstance().post(new AppLockChangeEvent(lockType, checked));

        String name;
        // BT and SYNC each have their own event name. Every other switch type is logged under the
        // Wi-Fi name.
        switch (lockType) {
            case BT:
                name = "Lock Bluetooth Changed";
                break;
            case SYNC:
                name = "Lock Sync Changed";
                break;
            default:
                name = "Lock Wi-Fi Changed";
        }

        TrackingManager.getInstance().getFacebookLogger().logEvent(name, "Status", checked ? "Locked" : "Unlocked");
    }
}
