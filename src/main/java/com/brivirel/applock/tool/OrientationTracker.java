/*
 * Remembers the last orientation, starting from the context's current configuration. It posts a
 * CounterEvent through InstanceHolder only when a new value differs from the stored one, so
 * repeated values are ignored.
 */
package com.brivirel.applock.tool;

import android.content.Context;

import com.brivirel.applock.event.CounterEvent;
import com.brivirel.applock.event.InstanceHolder;

import timber.log.Timber;

public class OrientationTracker {
    private int orientation;

    public OrientationTracker(Context context) {
        orientation = context.getResources().getConfiguration().orientation;
    }

    public void onOrientationChanged(int orientation) {
        if (orientation != this.orientation) {
            Timber.d("handleConfigurationChange");
            this.orientation = orientation;
            InstanceHolder.getInstance().post(new CounterEvent(this.orientation));
        }
    }
}
