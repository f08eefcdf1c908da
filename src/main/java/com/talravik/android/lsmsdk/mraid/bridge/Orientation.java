/*
 * Pairs each orientation with its ActivityInfo screen-orientation constant; NONE maps to
 * SCREEN_ORIENTATION_UNSPECIFIED.
 */
package com.talravik.android.lsmsdk.mraid.bridge;

import android.content.pm.ActivityInfo;

public enum Orientation {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    /**
     * Holds the ActivityInfo constant given to each constant's constructor.
     */
    private final int value;

    Orientation(int value) {
        this.value = value;
    }
}
