/*
 * Handles a scheduled reminder broadcast for one exercise. It reads the exercise id from the
 * intent and finds the user's reminder for it. Only if that reminder exists and is enabled today
 * does it post a notification that opens the exercise, vibrate the phone and, unless the app is in
 * smartphone-only mode, tell the paired watch.
 */
package com.sellalio.sellalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.sellalio.sellalio.server.ServerHelper;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;

import java.util.Date;

public class MindReminderAlarmReceiver extends BroadcastReceiver {

    /**
     * Held in a field so the anonymous connection callback below can reach the sender; it is
     * assigned before initGoogleApiClient is called.
     */
    private WearMessageSender sender;

    @Override
    public void onReceive(Context context, Intent intent) {
        String exerciseId = intent.getExtras().getString("exerciseId");

        // Patch bug (log out)
        if (UserMindReminderManager.getInstance() == null && ValueStorage.getLastUserMail(context) != null) {
            // When no manager instance exists, it is rebuilt from the last stored user mail with
            // "@" turned into "(at)". If no mail is stored either, the instance stays null and the
            // whole reminder is skipped below.
            UserMindReminderManager.initialize(context, ValueStorage.getLastUserMail(context).replace("@", "(at)"));
        }

        // Si le rappel se produit après un log-out, on ne gère pas correctement cette fonctionnalité
        if (UserMindReminderManager.getInstance() != null) {
            UserMindReminder reminder = UserMindReminderManager.getInstance().getExerciseReminder(exerciseId);

            if (reminder != null && reminder.isEnabledToday()) { // Si l'exercice est toujours prévu aujourd'hui

                // Création de la notification (ouvre l'exercice à l'ouverture de la notification)
                Intent notificationIntent = new Intent(context, MindfulnessActivity.class);
                // A receiver context has no activity task of its own, so the activity opened from
                // the notification needs a new task.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.putExtra("exerciseId", exerciseId);
                // MindfulnessActivity hides its reminder scheduler and shows its cancel button
                // only when this extra equals ANCHOR_TRIGGER_SCHEDULED.
                notificationIntent.putExtra("trigger", ServerHelper.ANCHOR_TRIGGER_SCHEDULED);
                notificationIntent.putExtra("date", new Date().getTime());
                NotificationService.pushNotification(context, "Rappel d'exercice ! Appuyez pour commencer ...", notificationIntent);

                // Effect vibration
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);

                if (!ValueStorage.getIsSmartphoneOnly(context)) {
                    sender = new WearMessageSender();
                    sender.initGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            // The watch is told only after the client connects; a suspended
                            // connection sends nothing.
                            sender.sendExerciseScheduled();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    });
                }
            }
        }
    }
}
