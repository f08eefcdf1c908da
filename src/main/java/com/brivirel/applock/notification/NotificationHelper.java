/*
 * Builds each notification from its NotificationType: the title and text resources, the priority
 * and the settings intent to open. The type's id is both the notification id and the PendingIntent
 * request code. So showing one type again replaces its earlier notification, and cancel removes
 * it.
 */
package com.brivirel.applock.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.brivirel.applock.R;

/**
 * Posts and cancels the notifications of NotificationType, one at a time per type.
 */
public class NotificationHelper {

    /**
     * Extras for the ordinary (not urgent) notifications.
     */
    public static Bundle defaultExtras = new Bundle();

    private final Context context;

    public NotificationHelper(Context context) {
        // Only the application context is kept, so the helper never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Shows the notification of the given type; tapping it opens the matching settings screen.
     * The extras, when not null, are added to the notification.
     */
    public void show(NotificationType type, Bundle extras) {
        // Copied, so the added flag does not change the intent that the enum constant shares
        // across every show.
        Intent intent = new Intent(type.getSettingsIntent());
        // The new-task flag is needed because the activity is started from outside an activity's
        // task, through the notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes a repeat show of the same type update the existing
        // PendingIntent instead of keeping the old one unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(context, type.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String text = context.getString(type.getTextRes());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(type.getTitleRes()))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(type.isUrgent() ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        if (extras != null) {
            builder.addExtras(extras);
        }
        // Uses the same id as cancel, so cancel removes exactly this notification.
        getManager().notify(type.getId(), builder.build());
    }

    public void cancel(NotificationType type) {
        getManager().cancel(type.getId());
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
