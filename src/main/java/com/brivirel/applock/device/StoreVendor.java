/*
 * Lists store vendor constants plus an UNKNOWN value, with no fields.
 */
package com.brivirel.applock.device;

public enum StoreVendor {
    AMAZON,
    SAMSUNG,
    HTC,
    UNKNOWN
}
