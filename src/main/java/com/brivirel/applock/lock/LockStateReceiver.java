/*
 * Register it with INTENT_FILTER, and each matching broadcast becomes one state passed to the
 * listener. screenOff starts false, so a USER_PRESENT that arrives before this instance has seen
 * SCREEN_OFF is ignored.
 */
package com.brivirel.applock.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns screen broadcasts into lock states: 2 = screen off, 1 = screen on behind the keyguard,
 * 0 = user present (unlocked). State 0 is sent only once after each 2.
 */
public class LockStateReceiver extends BroadcastReceiver {

    /**
     * Public, so the code that registers this receiver passes exactly the three actions that
     * onReceive handles.
     */
    public static final IntentFilter INTENT_FILTER = new IntentFilter();

    static {
        INTENT_FILTER.addAction(Intent.ACTION_SCREEN_OFF);
        INTENT_FILTER.addAction(Intent.ACTION_SCREEN_ON);
        INTENT_FILTER.addAction(Intent.ACTION_USER_PRESENT);
    }

    private final LockStateListener listener;
    /**
     * Set by SCREEN_OFF and cleared when USER_PRESENT reports the unlock.
     */
    private boolean screenOff;

    public LockStateReceiver(LockStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOff = true;
            listener.onLockStateChanged(2);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // Not gated: every SCREEN_ON is reported, even without an earlier SCREEN_OFF.
            listener.onLockStateChanged(1);
        } else if (Intent.ACTION_USER_PRESENT.equals(action) && screenOff) {
            screenOff = false;
            listener.onLockStateChanged(0);
        }
    }
}
