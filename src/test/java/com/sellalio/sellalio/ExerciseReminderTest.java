/*
 * Tests reminders set from MindfulnessActivity for exercise ex_sons_1. schedule ticks weekday
 * boxes, sets the time picker and taps add; the tests then read the stored reminder, the scheduled
 * alarm, and what firing that alarm does. Saving with days closes the screen and sets a future
 * alarm for MindReminderAlarmReceiver at the chosen time, and reopening the screen restores the
 * boxes and the time. Saving with no days keeps the screen open, shows a message and leaves no
 * reminder. Firing notifies, vibrates and messages a connected watch only when today is one of the
 * days and the reminder is enabled.
 */
package com.sellalio.sellalio;

import android.app.Notification;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExerciseReminderTest extends AppRun {

    /**
     * Index i is weekday i+1, Monday first, matching the numbers a reminder stores in getDays().
     */
    private static final int[] DAYS = {R.id.mindfulness_chkbox_monday, R.id.mindfulness_chkbox_tuesday,
            R.id.mindfulness_chkbox_wednesday, R.id.mindfulness_chkbox_thursday, R.id.mindfulness_chkbox_friday,
            R.id.mindfulness_chkbox_saturday, R.id.mindfulness_chkbox_sunday};

    private static MindfulnessActivity open() {
        Intent intent = new Intent(app(), MindfulnessActivity.class).putExtra("exerciseId", "ex_sons_1");
        return Robolectric.buildActivity(MindfulnessActivity.class, intent).setup().get();
    }

    /** Checks exactly the given days (1 = Monday), sets the time, then taps add. */
    private static MindfulnessActivity schedule(int hour, int minute, Integer... days) {
        MindfulnessActivity a = open();
        // Every box is set, not only the listed ones, so boxes restored from an earlier reminder
        // are cleared unless listed again.
        for (int i = 0; i < 7; i++) {
            ((CheckBox) a.findViewById(DAYS[i])).setChecked(Arrays.asList(days).contains(i + 1));
        }
        TimePicker picker = a.findViewById(R.id.mindfulness_timepicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        a.findViewById(R.id.mindfulness_btn_add).performClick();
        return a;
    }

    private static UserMindReminder reminder() {
        return UserMindReminderManager.getInstance().getExerciseReminder("ex_sons_1");
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        return alarms().getNextScheduledAlarm();
    }

    private static int today(int offset) {
        // Today's weekday shifted by offset, as Monday=1..Sunday=7: on a Sunday (1) with offset 1
        // this is (1+5+1)%7+1 = 1, Monday; on a Monday (2) with offset -1 it is 7, Sunday.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5 + offset) % 7 + 1;
    }

    private static List<Notification> fireReminder() throws Exception {
        // Fires the PendingIntent of the next scheduled alarm, then returns every notification
        // posted so far.
        fire(alarm().operation);
        return notifications().getAllNotifications();
    }

    @Test
    public void reminderIsSavedWithItsAlarmShownAgainAndRemovedWithoutDays() throws Exception {
        login("rem@example.org", true);
        // A valid save ends the screen.
        assertTrue(schedule(7, 45, 1, 3).isFinishing());
        // The later checks read the manager after it is initialised again from the user's storage
        // name.
        UserMindReminderManager.initialize(app(), ValueStorage.getStorageName());
        assertEquals(Arrays.asList(1, 3), reminder().getDays());
        assertEquals(7, reminder().getHour());
        assertEquals(45, reminder().getMinute());
        assertTrue(reminder().isEnabled());

        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MindReminderAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("ex_sons_1", fired.getStringExtra("exerciseId"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The trigger time has the chosen hour and minute and lies after the current time.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        MindfulnessActivity reopened = open();
        for (int i = 0; i < 7; i++) {
            // Days 1 and 3 saved above are boxes 0 and 2.
            assertEquals(i == 0 || i == 2, ((CheckBox) reopened.findViewById(DAYS[i])).isChecked());
        }
        TimePicker picker = reopened.findViewById(R.id.mindfulness_timepicker);
        assertEquals(7, (int) picker.getHour());
        assertEquals(45, (int) picker.getMinute());

        // No days given, so all seven boxes are cleared before add is tapped.
        MindfulnessActivity kept = schedule(9, 0);
        assertFalse(kept.isFinishing());
        assertEquals("Veuillez sélectionner un ou plusieurs jour(s)", text(dialogView(), android.R.id.message));
        // After the refused save, no reminder is returned for the exercise.
        assertNull(reminder());
        ((CheckBox) kept.findViewById(DAYS[1])).setChecked(true);
        // The same screen, now with Tuesday ticked, saves normally.
        kept.findViewById(R.id.mindfulness_btn_add).performClick();
        assertEquals(Arrays.asList(2), reminder().getDays());
    }

    @Test
    public void reminderDueTodayNotifiesVibratesAndTellsTheWatch() throws Exception {
        login("remw@example.org", false);
        // With a connected watch node, firing the reminder also sends a message to it.
        Wearable.connectNode("watch");
        schedule(8, 30, today(0));
        List<Notification> shown = fireReminder();
        assertEquals(1, shown.size());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MindfulnessActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("ex_sons_1", opens.getStringExtra("exerciseId"));
        // Trigger 2 marks an exercise opened from a reminder notification.
        assertEquals(2, opens.getIntExtra("trigger", -1));
        assertEquals(500, vibrator().getMilliseconds());
        sent("/exercise_scheduled");
    }

    @Test
    public void reminderNotDueTodayOrDisabledDoesNothing() throws Exception {
        login("rem@example.org", true);
        // Tomorrow and yesterday only, so a reminder firing today must do nothing.
        schedule(8, 30, today(1), today(-1));
        assertTrue(fireReminder().isEmpty());
        schedule(8, 30, today(0));
        // Disabled on the in-memory reminder; firing must then post nothing even though today is a
        // chosen day.
        reminder().setEnabled(false);
        assertTrue(fireReminder().isEmpty());
        assertEquals(0, vibrator().getMilliseconds());
    }
}
