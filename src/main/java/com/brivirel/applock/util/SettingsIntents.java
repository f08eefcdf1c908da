/*
 * Builds the intents for the overlay, usage-access and accessibility settings screens. Each one
 * carries FLAG_ACTIVITY_NEW_TASK, so it can also be started from a context that is not an
 * activity.
 */
package com.brivirel.applock.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents that open the system screens where the user grants the app's permissions.
 */
public class SettingsIntents {

    public static Intent createOverlaySettingsIntent() {
        // The package goes into the URI as a fixed string rather than being read from a context.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:com.brivirel.applock"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createUsageAccessSettingsIntent() {
        // UsageAccessChecker resolves this same intent to learn whether the device has the screen
        // at all.
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createAccessibilitySettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
