/*
 * Each constant bundles a notification id, title and text resources, an urgency flag and a
 * settings intent. The ids 1 to 4 are all different because NotificationHelper uses them as
 * notification ids. Each intent is created once, when the enum class loads, and is then shared.
 */
package com.brivirel.applock.notification;

import android.content.Intent;

import com.brivirel.applock.R;
import com.brivirel.applock.util.SettingsIntents;

/**
 * The notifications the app posts when a permission it needs is missing. Each opens the settings
 * screen where that permission is granted.
 */
public enum NotificationType {
    CONTENT_OVERLAY_DISABLED(1, R.string.notification_overlay_title, R.string.notification_overlay_text, false,
            SettingsIntents.createOverlaySettingsIntent()),
    ACCESSIBILITY_DISABLED(2, R.string.notification_accessibility_title, R.string.notification_accessibility_text, false,
            SettingsIntents.createAccessibilitySettingsIntent()),
    /**
     * Same title and intent as ACCESSIBILITY_DISABLED, but with its own id, its own text and high
     * priority; because the ids differ, both can be shown at once.
     */
    ACCESSIBILITY_DISABLED_URGENT(3, R.string.notification_accessibility_title, R.string.notification_accessibility_urgent_text, true,
            SettingsIntents.createAccessibilitySettingsIntent()),
    USAGE_STATS_DISABLED(4, R.string.notification_usage_title, R.string.notification_usage_text, false,
            SettingsIntents.createUsageAccessSettingsIntent());

    private int id;
    private int titleRes;
    private int textRes;
    private boolean urgent;
    /**
     * Shared by every show of this type; NotificationHelper copies it before adding flags.
     */
    private Intent settingsIntent;

    NotificationType(int id, int titleRes, int textRes, boolean urgent, Intent settingsIntent) {
        this.id = id;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.urgent = urgent;
        this.settingsIntent = settingsIntent;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getTextRes() {
        return textRes;
    }

    /**
     * Urgent notifications are posted with high priority: without them nothing can be locked.
     */
    public boolean isUrgent() {
        return urgent;
    }

    public Intent getSettingsIntent() {
        return settingsIntent;
    }
}
