/*
 * Static helper that posts one auto-cancelling notification per call, with the app name as title
 * and the message as text; tapping it launches the given activity intent. Each call takes a fresh
 * id from a process-wide counter.
 */
package com.sellalio.sellalio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the app's notifications; tapping one opens the given intent.
 */
public class NotificationService {

    private static final String CHANNEL_ID = "sellalio";

    private static int nextId = 1;

    public static void pushNotification(Context context, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating the same channel id on later calls updates
        // it rather than adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        int id = nextId++;
        // Using the id as request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // does not overwrite an earlier notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.anchor_black)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        manager.notify(id, builder.build());
    }
}
