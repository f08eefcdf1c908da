/*
 * Callback pair fired when the accessibility connection comes up or goes down.
 */
package com.brivirel.applock.lock.event;

public interface ConnectionListener {
    void onAccessibilityConnected();
    void onAccessibilityDisconnected();
}
