/*
 * Wraps one enabled flag, set in the constructor and read via isEnabled.
 */
package com.brivirel.applock.event;

public class LockEnabledEvent {
    private boolean enabled;
    public LockEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
