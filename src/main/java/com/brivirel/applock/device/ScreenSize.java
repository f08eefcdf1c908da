/*
 * Lists screen size classes from SMALL to XLARGE, then UNKNOWN.
 */
package com.brivirel.applock.device;

public enum ScreenSize {
    SMALL,
    NORMAL,
    LARGE,
    XLARGE,
    UNKNOWN
}
