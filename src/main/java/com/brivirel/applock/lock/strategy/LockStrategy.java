/*
 * Holds the lock mode, which is EVERY_TIME until set, and applies it to one LockState at a time.
 */
package com.brivirel.applock.lock.strategy;

import com.brivirel.applock.model.LockState;

/**
 * Decides from the current LockMode whether a lockable item must be locked now.
 */
public class LockStrategy {

    private LockMode lockMode = LockMode.EVERY_TIME;

    public void setLockMode(LockMode lockMode) {
        this.lockMode = lockMode;
    }

    public LockMode getLockMode() {
        return lockMode;
    }

    /**
     * EVERY_TIME locks on each appearance; SCREEN_LOCK only until the item was unlocked since the
     * screen last went off.
     */
    public boolean canLock(LockState lockState) {
        if (!lockState.isLockable()) {
            // An item that is not marked lockable is never locked, whatever the mode.
            return false;
        }
        switch (lockMode) {
            case SCREEN_LOCK:
                return !lockState.isWasUnlocked();
            case EVERY_TIME:
            // Any other mode also locks every time.
            default:
                return true;
        }
    }
}
