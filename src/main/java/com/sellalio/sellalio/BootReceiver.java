/*
 * On the broadcast it receives, reloads the last signed-in user's reminders and places, re-arms
 * alarms for enabled reminders and restarts geofencing; it does nothing when no user mail is
 * stored.
 */
package com.sellalio.sellalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserPlaceManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Before any login there are no reminders or places to arm again.
        if (ValueStorage.getLastUserMail(context) == null)
            return;

        if (UserMindReminderManager.getInstance() == null) {
            UserMindReminderManager.initialize(context, ValueStorage.getLastUserMail(context).replace("@", "(at)"));
        }

        if (UserPlaceManager.getInstance() == null) {
            UserPlaceManager.initialize(context, ValueStorage.getLastUserMail(context).replace("@", "(at)"));
        }

        // REMINDERS
        for (UserMindReminder reminder : UserMindReminderManager.getInstance().getRecords()) {
            if (reminder.isEnabled()) {
                reminder.setAlarm(context);
            }
        }

        GeofenceController.getInstance().init(context);

    }
}
