/*
 * Wraps one enabled flag, assigned in the constructor and read through isEnabled.
 */
package com.brivirel.applock.event;

public class ScreenLockEvent {
    private boolean enabled;

    public ScreenLockEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
