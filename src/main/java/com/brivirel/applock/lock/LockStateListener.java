/*
 * Single-method callback taking an integer lock state; LockController implements it.
 */
package com.brivirel.applock.lock;

public interface LockStateListener {
    void onLockStateChanged(int state);
}
