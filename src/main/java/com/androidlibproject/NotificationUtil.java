/*
 * Posts or replaces the app's single status notification and removes it by the same id, and
 * tapping it opens the activity class passed in. On API 26 and up a low-importance channel is
 * created on every post, so the channel exists before notify runs.
 */
package com.androidlibproject;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The app's one status notification, id 1.
 */
public class NotificationUtil {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "status_channel";

    public static void setNotification(Context context, String title, String text, int icon, Class<?> activity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Status",
                    NotificationManager.IMPORTANCE_LOW));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 every PendingIntent must state its mutability. FLAG_UPDATE_CURRENT keeps one
        // PendingIntent for this request code and intent, and refreshes its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, activity), flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open);
        // Reusing the id replaces the notification already shown instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void CancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
