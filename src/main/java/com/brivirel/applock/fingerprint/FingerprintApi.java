/*
 * Contract for fingerprint authentication: preparation, starting and stopping a scan, queries
 * about hardware, enrolled fingerprints and availability, and a settable result callback.
 */
package com.brivirel.applock.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public interface FingerprintApi {

    void prepare();

    void startListening();

    void stopListening();

    boolean isHardwareDetected();

    boolean hasEnrolledFingerprints();

    boolean isFingerprintAvailable();

    void setCallback(FingerprintManagerCompat.AuthenticationCallback callback);
}
