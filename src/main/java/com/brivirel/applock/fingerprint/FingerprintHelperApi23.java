/*
 * Runs fingerprint authentication on Android 6.0 and later, tying each scan to an AES/CBC/PKCS7
 * cipher whose key lives in the Android keystore. The constructor fetches the keystore, key
 * generator, cipher and fingerprint manager, and throws RuntimeException if any of them is
 * unavailable. prepare creates the key, initializes the cipher and wraps it in a CryptoObject.
 * startListening passes that object to the fingerprint manager with this instance as the listener,
 * and the overridden callbacks relay each event to the callback given to setCallback.
 * stopListening cancels the scan and marks it canceled so the resulting error is not relayed.
 */
package com.brivirel.applock.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.util.AccessibilityUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
class FingerprintHelperApi23 extends FingerprintManagerCompat.AuthenticationCallback implements FingerprintApi {

    private final KeyStore keyStore;
    private final KeyGenerator keyGenerator;
    private final FingerprintManagerCompat fingerprintManager;
    private final Cipher cipher;

    /**
     * Built by prepare and handed to the fingerprint manager by startListening, so prepare must
     * run first.
     */
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    /**
     * Non-null only while a scan started by startListening has not been stopped.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Held weakly so this helper does not keep the context alive; the availability checks report
     * false once the context is collected.
     */
    private WeakReference<Context> contextRef;
    private FingerprintManagerCompat.AuthenticationCallback callback;
    /**
     * Set by stopListening before cancelling, so the error that the cancellation triggers is
     * dropped; reset on every startListening.
     */
    private boolean canceled;

    public FingerprintHelperApi23(Context context) {
        contextRef = new WeakReference<>(context);

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }

        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    @Override
    public void prepare() {
        // Every prepare generates the key again under the same alias before the cipher is
        // initialized with it.
        generateKey();
        // The CryptoObject wraps the cipher whether or not initCipher succeeded.
        if (initCipher()) {
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
        } else {
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
        }
    }

    @Override
    public void startListening() {
        // A cancellation signal stays cancelled once cancel is called, so each scan needs a new
        // one.
        cancellationSignal = new CancellationSignal();
        canceled = false;
        fingerprintManager.authenticate(cryptoObject, 0 /* flags */, cancellationSignal, this, null);
    }

    @Override
    public void stopListening() {
        // Because of the null check, a repeated call or a call before any scan does nothing.
        if (cancellationSignal != null) {
            canceled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public boolean isHardwareDetected() {
        // The version check passes wherever FingerprintHelper creates this class. The result then
        // needs both the system fingerprint feature and the manager's hardware check, and is false
        // if the context is gone.
        boolean hardwareDetected = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (hardwareDetected) {
            Context context = contextRef.get();
            if (context != null) {
                hardwareDetected = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) &&
                        fingerprintManager.isHardwareDetected();
            } else {
                hardwareDetected = false;
            }
        }
        return hardwareDetected;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public boolean isFingerprintAvailable() {
        Context context = contextRef.get();
        boolean result = false;
        if (context != null) {
            // All four conditions must hold, checked in this order with short-circuiting:
            // hardware, the fingerprint-ready preference, this app's accessibility service being
            // enabled, and enrolled fingerprints.
            result = isHardwareDetected() &&
                    AppPreferences.getInstance().isFingerPrintReady() &&
                    AccessibilityUtils.isAccessibilityServiceEnabled(context) &&
                    hasEnrolledFingerprints();
        }
        return result;
    }

    @Override
    public void setCallback(FingerprintManagerCompat.AuthenticationCallback callback) {
        this.callback = callback;
    }

    private void generateKey() {
        try {
            // Loading with null initializes the Android keystore, which must happen before keys
            // are generated or read.
            keyStore.load(null);
            // The key supports encryption and decryption with CBC and PKCS7 and requires user
            // authentication, so each use of the cipher must be authorized by an authentication
            // such as this fingerprint scan.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("applock_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            // Key generation failures are rethrown unchecked, so prepare fails with a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private boolean initCipher() {
        boolean result = false;
        try {
            keyStore.load(null);
            // The alias must match the one used in generateKey; Android keystore keys are read
            // without a password.
            SecretKey key = (SecretKey) keyStore.getKey("applock_key",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            result = true;
        } catch (KeyPermanentlyInvalidatedException e) {
            result = false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
        return result;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Each override calls super and then forwards the event. callback must be set before
        // listening starts, because it is used without a null check. The error that follows a
        // stopListening is not forwarded.
        super.onAuthenticationError(errMsgId, errString);
        if (!canceled) {
            callback.onAuthenticationError(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are forwarded even after stopListening, unlike errors.
        super.onAuthenticationHelp(helpMsgId, helpString);
        callback.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        callback.onAuthenticationSucceeded(result);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        callback.onAuthenticationFailed();
    }
}
