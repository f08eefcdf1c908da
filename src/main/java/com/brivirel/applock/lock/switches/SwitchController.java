package com.brivirel.applock.lock.switches;

import android.content.Context;

/**
 * Switch controlling implementations should implements this interface.
 */

public interface SwitchController {

    /**
     * Reads the live system state; setEnabled changes it for the whole device.
     */
    boolean isEnabled(Context context);

    void setEnabled(Context context, boolean enabled);
}
