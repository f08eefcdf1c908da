/*
 * Sets up the shared test application as a device without Google Play services: binds to the ad
 * identifier and analytics services fail, network permissions are granted, and Facebook and Google
 * Analytics send nothing. Tests call prepare before anything else touches the app.
 */
package com.brivirel.applock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.brivirel.applock.fingerprint.DeviceKeyStore;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host the app runs on here: a device with a network and a key store, and without Google Play
 * services, whose binds it refuses as such a device does.
 */
public final class Host {

    private Host() {
    }

    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // Unbindable actions make bindService fail, as it does when Play services are not
        // installed.
        shadow.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadow.declareActionUnbindable("com.google.android.gms.analytics.service.START");
        // Granted so that code checking these permissions goes on to make network calls.
        shadow.grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // events are sent only when flushed, so no timer of the SDK fires inside another test
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // hits are built but not sent
        GoogleAnalytics.getInstance(app).setDryRun(true);
        DeviceKeyStore.install();
        return app;
    }
}
