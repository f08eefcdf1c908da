/*
 * Chooses a fingerprint implementation by platform version at construction and forwards every
 * FingerprintApi call to it unchanged, so callers use one type on all versions. The choice is
 * fixed for the object's lifetime, and callers must still follow the chosen delegate's call order,
 * such as setting a callback and preparing before listening on the API 23 version.
 */
package com.brivirel.applock.fingerprint;

import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintHelper implements FingerprintApi {

    private final FingerprintApi delegate;

    public FingerprintHelper(Context context) {
        // On Android 6.0 (API 23) and later the keystore-backed implementation is used; on older
        // versions the legacy one is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            delegate = new FingerprintHelperApi23(context);
        } else {
            delegate = new LegacyFingerprintApi();
        }
    }

    @Override
    public void prepare() {
        delegate.prepare();
    }

    @Override
    public void startListening() {
        delegate.startListening();
    }

    @Override
    public void stopListening() {
        delegate.stopListening();
    }

    @Override
    public boolean isHardwareDetected() {
        return delegate.isHardwareDetected();
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        return delegate.hasEnrolledFingerprints();
    }

    @Override
    public boolean isFingerprintAvailable() {
        return delegate.isFingerprintAvailable();
    }

    @Override
    public void setCallback(FingerprintManagerCompat.AuthenticationCallback callback) {
        delegate.setCallback(callback);
    }
}
