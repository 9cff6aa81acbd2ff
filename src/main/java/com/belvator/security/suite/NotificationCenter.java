/*
 * Posts one notification through the androidx compat notification APIs, behind a lazily created
 * singleton. Each call first registers the "service_status" channel, then builds the notification
 * and posts it under a fixed id. A second call therefore replaces the notification already shown
 * instead of adding another.
 */
package com.belvator.security.suite;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Shows the app's notifications; for now the one telling that the safe browsing service could
 * not check a page.
 */
public class NotificationCenter {

    private static final String CHANNEL_ID = "service_status";
    private static final int NOTIF_UNAVAILABLE_SERVICE_ID = 1001;

    private static NotificationCenter instance;

    private NotificationCenter() {
    }

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public void showNotifUnavailableService(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Registering a channel that already exists only updates its name, and below Android 8 the
        // compat call does nothing. That is why it can run on every call.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.notif_channel_service_status))
                .build());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif_service_unavailable)
                .setContentTitle(context.getString(R.string.notif_unavailable_service_title))
                .setContentText(context.getString(R.string.notif_unavailable_service_text))
                .setAutoCancel(true);
        // The fixed id means a second report of the same failure replaces the first notification
        // in the shade instead of stacking.
        manager.notify(NOTIF_UNAVAILABLE_SERVICE_ID, builder.build());
    }
}
