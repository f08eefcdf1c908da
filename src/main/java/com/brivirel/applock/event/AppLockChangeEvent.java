/*
 * Carries a SwitchType together with an enabled flag; both are set once in the constructor and
 * afterwards only read through the two getters.
 */
package com.brivirel.applock.event;

import com.brivirel.applock.lock.switches.SwitchType;

public class AppLockChangeEvent {


    private SwitchType appLock;

    private boolean enabled;

    public AppLockChangeEvent(SwitchType appLock, boolean enabled) {
        this.appLock = appLock;
        this.enabled = enabled;
    }

    public SwitchType getAppLock() {
        return appLock;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
