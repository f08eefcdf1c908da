/*
 * Lists device series constants in declaration order, with no fields.
 */
package com.brivirel.applock.device;

public enum GalaxySeries {
    S1,
    S2,
    S3,
    S4,
    S41,
    S5,
    S6
}
