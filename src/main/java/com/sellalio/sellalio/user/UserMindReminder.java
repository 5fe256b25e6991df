/*
 * A weekly reminder for one exercise at a set hour and minute, which arms a one-shot wake-up
 * broadcast to MindReminderAlarmReceiver carrying the exercise id. Each instance gets a
 * per-process uid that serves as the PendingIntent request code, so setAlarm and cancelAlarm for
 * the same reminder address the same alarm. setAlarm schedules only the next occurrence of the
 * time and does not look at the days; isEnabledToday does the day check.
 */
package com.sellalio.sellalio.user;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sellalio.sellalio.MindReminderAlarmReceiver;
import com.sellalio.sellalio.utilities.MathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Scheduled reminder for mindfulness features
 */
public class UserMindReminder implements ScheduledObject {

    /**
     * Shared by all instances in the process: each constructor call takes its value and then
     * increments it, so uids start at 1.
     */
    private static int nextUID = 1;

    private String exercideId;
    private int hour;
    private int minute;
    private List<Integer> days;
    private boolean enabled;

    private int uid;
    public int getUid() { return uid; }

    public UserMindReminder() {
        days = new ArrayList<Integer>();
        uid = nextUID;
        nextUID++;
    }

    public UserMindReminder(String exerciseId) {
        this();
        this.exercideId = exerciseId;
    }



    @Override
    public int getHour() {
        return hour;
    }

    @Override
    public int getMinute() {
        return minute;
    }

    public String getExerciseId() {
        return exercideId;
    }

    /**
     * List of days of the week for this reminder (first day of the week is Monday)
     */
    public List<Integer> getDays() {
        return days;
    }

    /**
     * A reminder with no days counts as disabled even when the flag is set.
     */
    public boolean isEnabled() { return enabled && days.size() > 0; }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabledToday() {
        if(!isEnabled())
            return false;
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        // Converts Calendar's Sunday-first numbering (1 to 7) to Monday-first. Monday, which is 2,
        // gives mod(0,7)+1 = 1. Sunday, which is 1, gives mod(-1,7)+1, which is 7 when mod returns
        // a non-negative remainder.
        return getDays().contains(MathUtils.mod(today.get(Calendar.DAY_OF_WEEK) - 2, 7) + 1);
    }

    public void setAlarm(Context context) {
        Intent intent = new Intent(context, MindReminderAlarmReceiver.class);
        intent.putExtra("exerciseId", exercideId);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this uid, so calling again
        // replaces the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, uid, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, getHour());
        calendar.set(Calendar.MINUTE, getMinute());
        calendar.set(Calendar.SECOND, 0);
        // Seconds are zeroed, and if that time today has already passed the alarm moves to
        // tomorrow. For example, at 21:00 an 08:30 reminder fires the next day at 08:30.
        if(calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_YEAR, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, MindReminderAlarmReceiver.class);
        // The exercise id extra is not needed here, because PendingIntent matching ignores extras
        // and compares the receiver class and the uid request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, uid, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
