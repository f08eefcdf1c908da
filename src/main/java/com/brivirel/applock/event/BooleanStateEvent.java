/*
 * Wraps a single enabled flag, set in the constructor and read through isEnabled.
 */
package com.brivirel.applock.event;

public class BooleanStateEvent {

    private boolean enabled;

    public BooleanStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
