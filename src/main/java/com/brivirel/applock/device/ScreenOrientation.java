/*
 * Names screen orientation constants as a plain enum with no fields.
 */
package com.brivirel.applock.device;

public enum ScreenOrientation {
    LANDSCAPE,
    Orientation,
    PORTRAIT
}
