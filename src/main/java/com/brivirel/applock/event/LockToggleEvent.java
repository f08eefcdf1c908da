/*
 * Holds one enabled flag, assigned only by its constructor.
 */
package com.brivirel.applock.event;

public class LockToggleEvent {
    private boolean enabled;
    public LockToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
