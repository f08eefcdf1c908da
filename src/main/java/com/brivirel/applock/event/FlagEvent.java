/*
 * Wraps one enabled flag; the no-argument constructor leaves it at Java's default, false.
 */
package com.brivirel.applock.event;

public class FlagEvent {

    private boolean enabled;

    public FlagEvent() {

    }

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
