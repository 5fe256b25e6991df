/*
 * A one-off anchor planned for a specific date and time, or a plain reminder when anchorId is -1.
 * setAlarm turns it into a single wake-up broadcast to AnchorAlarmReceiver carrying the anchor id
 * and this record's id. The id is not stored but recomputed from date and anchorId on every call.
 */
package com.sellalio.sellalio.user;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sellalio.sellalio.AnchorAlarmReceiver;

import java.util.Calendar;
import java.util.Date;

/**
 * Class representing an anchor scheduled by the user
 */
public class UserScheduledAnchor implements ScheduledObject {

    private int anchorId;
    private Date date;
    private boolean enabled;

    public int getAnchorId() {
        return anchorId;
    }
    public boolean isReminder() {
        return anchorId == -1;
    }

    /**
     * Made from the date and the anchor, so it stays the same when another record is removed.
     */
    public int getId() { return 31 * date.hashCode() + anchorId; }
    public Date getDate() { return date; }

    public UserScheduledAnchor(Date time, int anchorId) {
        this.date = time;
        this.anchorId = anchorId;
        // New records start enabled.
        this.enabled = true;
    }

    @Override
    public int getHour() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public int getMinute() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setAlarm(Context context) {
        Intent intent = new Intent(context, AnchorAlarmReceiver.class);
        intent.putExtra("anchorId", anchorId);
        intent.putExtra("reminderId", getId());
        // The request code is the id plus 100, the same one cancelAlarm builds.
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getId() + 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);


        // A date already in the past schedules nothing, and the method returns without any signal.
        if(date.before(new Date()))
            return;


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AnchorAlarmReceiver.class);
        // Flag 0 looks up or creates the PendingIntent with the same receiver and request code as
        // setAlarm, so the alarm set there is the one cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getId() + 100, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
