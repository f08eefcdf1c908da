package com.brivirel.applock.lock.switches;

/**
 * Implementations check given switch/feature supported by current device environment
 */

public interface SwitchStateChecker {
    /**
     * True when the current device supports this switch at all.
     */
    boolean isEnabled();
}
