/*
 * FingerprintApi that does nothing: the lifecycle calls are empty, the callback is dropped, and
 * every capability check answers false, so callers see no fingerprint support.
 */
package com.brivirel.applock.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Before API 23 there is no fingerprint API: nothing is detected and nothing listens.
 */
public class LegacyFingerprintApi implements FingerprintApi {

    @Override
    public void prepare() {
    }

    @Override
    public void startListening() {
    }

    @Override
    public void stopListening() {
    }

    @Override
    public boolean isHardwareDetected() {
        return false;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        return false;
    }

    @Override
    public boolean isFingerprintAvailable() {
        // False in any case, since both the hardware and the enrolment checks above are false.
        return false;
    }

    /**
     * The callback is not kept, so it is never invoked.
     */
    @Override
    public void setCallback(FingerprintManagerCompat.AuthenticationCallback callback) {
    }
}
