/*
 * Loads the stored reminders into a single static instance and, at startup, re-arms the alarm of
 * every reminder that is enabled and has at least one day. getInstance returns null until
 * initialize has run.
 */
package com.sellalio.sellalio.user;

import android.content.Context;

import com.sellalio.sellalio.data.DataManager;

/**
 * Handles data storage about user mindfulness reminders
 */
public class UserMindReminderManager extends DataManager<UserMindReminder> {

    public static final String STORAGE_NAME = "mind_reminders";

    private static UserMindReminderManager instance;
    public static UserMindReminderManager getInstance() { return instance; }

    public static void initialize(Context context, String folder) {
        instance = new UserMindReminderManager(folder);
        instance.loadAll(context);

        for(UserMindReminder reminder : instance.getRecords()) {
            if(reminder.isEnabled()) {
                reminder.setAlarm(context);
            }
        }
    }

    public UserMindReminderManager(String folder) {
        super(folder, STORAGE_NAME, UserMindReminder[].class);
    }

    public UserMindReminder getExerciseReminder(String exerciseId) {
        // A linear scan that returns the first reminder for the exercise, or null. Every stored
        // reminder needs a non-null exercise id, or equals throws.
        for(UserMindReminder reminder : records) {
            if(reminder.getExerciseId().equals(exerciseId))
                return reminder;
        }
        return null;
    }
}
