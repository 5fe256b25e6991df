/*
 * Robolectric tests of anchors planned for a date and time. They cover the scheduler opened from
 * the dashboard settings dialog and the phone-mode anchor reminder. They also check what a fired
 * alarm does in each mode, and the reminder list that mixes scheduled anchors and mindfulness
 * reminders. future() gives a time near the next day, and scheduled() adds a record on that day at
 * a chosen hour. alarmOf arms a record's alarm and finds it among the AlarmManager shadow's alarms
 * by its anchorId extra. assertSaved reads the records back from storage through a new manager.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.app.PendingIntent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserScheduledAnchor;
import com.sellalio.sellalio.user.UserScheduledAnchorManager;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduledAnchorTest extends AppRun {

    @Test
    public void anchorScheduledFromSettingsIsSavedOnceAndArmedByTheDashboard() throws Exception {
        MainActivity main = login("scheduler@example.org", false);
        Calendar when = future();
        // Anchor 3 is picked twice, then anchor 1, and each visit opens with anchor 1 unchecked.
        for (int box : new int[] {R.id.anchor_scheduler_anchor3, R.id.anchor_scheduler_anchor3, R.id.anchor_scheduler_anchor1}) {
            AnchorSchedulerActivity scheduler = openScheduler(main, when);
            ((AnchorCheckBox) scheduler.findViewById(box)).getAnchorCheckbox().performClick();
            assertEquals(box == R.id.anchor_scheduler_anchor1, ((AnchorCheckBox) scheduler.findViewById(R.id.anchor_scheduler_anchor1)).isChecked());
            scheduler.findViewById(R.id.anchor_scheduler_btn_valid).performClick();
            assertTrue(scheduler.isFinishing());
        }
        // The two picks of the third box saved one record, with anchor id 2, and the first box
        // saved id 0.
        assertSaved(when, 2, 0);

        // Saving arms nothing; the alarm appears only after the dashboard changes day.
        assertNull(alarmFor(2));
        main.findViewById(R.id.dashboard_btn_next).performClick();
        // future() is today only on December 31; going back a day after next then returns to it.
        if (when.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            main.findViewById(R.id.dashboard_btn_prev).performClick();
        }
        // The alarm fires at the saved time to the millisecond.
        assertEquals(when.getTimeInMillis(), alarmFor(2).triggerAtTime);

        // With the year hidden, a day already past this year is next year's.
        Calendar past = future();
        // Two days before future() has already passed; the pickers get it, and the test applies
        // the same rule itself: current year, or the next year if the date is past.
        past.add(Calendar.DAY_OF_MONTH, -2);
        openScheduler(main, past).findViewById(R.id.anchor_scheduler_btn_valid).performClick();
        past.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        if (past.before(Calendar.getInstance())) {
            past.add(Calendar.YEAR, 1);
        }
        // It is the third record, after the two saved above.
        assertEquals(past.getTime(), UserScheduledAnchorManager.getInstance().getRecords().get(2).getDate());
    }

    @Test
    public void anchorReminderIsSavedWithoutAnchorAndOnceAMinute() throws Exception {
        MainActivity main = login("anchor-reminder@example.org", true);
        Calendar when = future();
        // The same minute is saved twice but must yield one record, with anchor id -1 for no
        // anchor.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.dashboard_btn_settings).performClick();
            AnchorReminderActivity reminder = next(AnchorReminderActivity.class);
            pick(reminder, R.id.anchor_reminder_date_picker, R.id.anchor_reminder_time_picker, when);
            reminder.findViewById(R.id.anchor_reminder_btn_valid).performClick();
            assertTrue(reminder.isFinishing());
        }
        assertSaved(when, -1);
    }

    @Test
    public void anchorAlarmInPhoneModeVibratesNotifiesAndShowsDialogOnlyInFront() throws Exception {
        login("alarm-phone@example.org", true);
        // An anchor reminder at 10:59 on the future() day, armed so its PendingIntent can be
        // fired.
        PendingIntent alarm = alarmOf(scheduled(10, -1));
        fire(alarm);

        // With an activity resumed, the alarm vibrates, shows RunAnchorDialog and notifies; both
        // the notification and the dialog's OK open the dashboard.
        assertTrue(vibrator().isVibrating());
        RunAnchorDialog dialog = next(RunAnchorDialog.class);
        assertOpensDashboard(notified());
        dialog.findViewById(R.id.run_anchor_btn_ok).performClick();
        assertOpensDashboard(shadowOf(app()).getNextStartedActivity());

        // With no resumed activities the app counts as in the background: a second alarm starts
        // nothing and only adds a notification.
        setStatic(StartupApplication.class, "resumedActivities", 0);
        fire(alarm);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(2, notifications().getAllNotifications().size());
    }

    @Test
    public void anchorAlarmInWatchModePushesSendsCountsAndRecords() throws Exception {
        login("alarm-watch@example.org", false);
        Wearable.connectNode("watch");
        int pushed = server.getRecords("/anchors").size();
        PendingIntent alarm = alarmOf(scheduled(10, 1));
        alarm.send();
        assertSentToWatchAndPushed(pushed, 1, 2);
        // Anchor 1's trigger count becomes 1.
        assertEquals(1, ValueStorage.getAnchorTriggerCount(app(), 1));
        // Reloading the manager from storage lets the last triggered record be checked for anchor
        // 1.
        UserTriggeredAnchorManager.initialize(app(), ValueStorage.getStorageName());
        List<UserTriggeredAnchor> triggered = UserTriggeredAnchorManager.getInstance().getRecords();
        assertEquals(1, triggered.get(triggered.size() - 1).getAnchorId());

        // With no stored mail there is nobody to record the anchor for, and the alarm still runs.
        setStatic(UserTriggeredAnchorManager.class, "instance", null);
        ValueStorage.setLastUserMail(app(), null);
        fire(alarm);
        // The push still happens, raising the count by one.
        posted("/anchors", pushed + 1);
    }

    @Test
    public void reminderListSortsSwitchesDeletesAndAdds() throws Exception {
        MainActivity main = login("reminders@example.org", false);
        // One daily reminder at 9 and anchors at 8 with id 2, 7 with id 0 and 6 with id -1; only
        // the first two anchors are armed.
        UserMindReminder mind = new UserMindReminder("ex_calme_1");
        mind.setHour(9);
        mind.setDays(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        mind.setEnabled(true);
        UserMindReminderManager.getInstance().addRecord(mind);
        UserScheduledAnchor late = scheduled(8, 2);
        UserScheduledAnchor early = scheduled(7, 0);
        scheduled(6, -1);
        alarmOf(late);
        alarmOf(early);

        ReminderActivity reminders = openReminders(main);
        ListView list = reminders.findViewById(R.id.reminder_list);
        // Watch mode lists scheduled anchors by time and then the reminder, leaving out the id -1
        // entry that phone mode shows alone.
        assertEquals(Arrays.asList(early, late, mind), items(list));
        // The switch on row 0 disables the early anchor's record directly.
        row(list, 0, R.id.reminder_list_item_switch).performClick();
        assertFalse(early.isEnabled());

        TextView edit = reminders.findViewById(R.id.reminder_btn_edit);
        // Edit mode relabels the button Ok and gives rows a delete button.
        edit.performClick();
        assertEquals("Ok", edit.getText().toString());
        // Deleting row 1 removes the late record and cancels its alarm.
        row(list, 1, R.id.reminder_list_confirm_del_btn).performClick();
        assertFalse(UserScheduledAnchorManager.getInstance().getRecords().contains(late));
        assertNull(alarmFor(2));
        // Removing a record before it leaves the other alarms as they were.
        assertEquals(early.getDate().getTime(), alarmFor(0).triggerAtTime);
        // After that removal the early anchor is still row 0.
        row(list, 0, R.id.reminder_list_confirm_del_btn).performClick();
        assertNull(alarmFor(0));

        reminders.findViewById(R.id.reminder_btn_add_anchor).performClick();
        started(AnchorSchedulerActivity.class);
        reminders.findViewById(R.id.reminder_btn_add_mindfullness).performClick();
        // In watch mode the add-anchor button opens the scheduler; add-mindfulness opens the main
        // screen on the training tab.
        assertEquals(R.id.navigation_training, started(MainActivity.class).getIntExtra("menu", 0));
    }

    @Test
    public void reminderListInPhoneModeShowsOnlyAnchorReminders() throws Exception {
        MainActivity main = login("reminders-phone@example.org", true);
        UserScheduledAnchor reminder = scheduled(6, -1);
        scheduled(7, 1);

        ReminderActivity reminders = openReminders(main);
        assertEquals(Arrays.asList(reminder), items(reminders.findViewById(R.id.reminder_list)));
        reminders.findViewById(R.id.reminder_btn_add_anchor).performClick();
        // In phone mode the add button opens the anchor reminder screen.
        started(AnchorReminderActivity.class);
    }

    /** Tomorrow 10:59, or today 23:59 on December 31 (the app keeps the current year). */
    private static Calendar future() {
        Calendar when = Calendar.getInstance();
        // On December 31 at 15:00, adding a day gives January 1, so it goes back to December 31
        // and sets 23:59, later the same day.
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, 10);
        if (when.get(Calendar.DAY_OF_YEAR) == 1) {
            when.add(Calendar.DAY_OF_MONTH, -1);
            when.set(Calendar.HOUR_OF_DAY, 23);
        }
        // Seconds and milliseconds are zeroed because the pickers hold only minutes, so saved
        // dates can equal this value exactly.
        when.set(Calendar.MINUTE, 59);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    private static void pick(Activity activity, int dateId, int timeId, Calendar when) {
        ((DatePicker) activity.findViewById(dateId)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = activity.findViewById(timeId);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
    }

    /** Opens the anchor scheduler from the dashboard's settings, with the date and time picked. */
    private static AnchorSchedulerActivity openScheduler(MainActivity main, Calendar when) {
        main.findViewById(R.id.dashboard_btn_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_btn_schedule_anchor).performClick();
        AnchorSchedulerActivity scheduler = next(AnchorSchedulerActivity.class);
        pick(scheduler, R.id.anchor_scheduler_date_picker, R.id.anchor_scheduler_time_picker, when);
        return scheduler;
    }

    private static UserScheduledAnchor scheduled(int hour, int anchorId) {
        // The future() day at the given hour and minute 59; the record goes into the in-memory
        // manager only, unarmed.
        Calendar when = future();
        when.set(Calendar.HOUR_OF_DAY, hour);
        UserScheduledAnchor anchor = new UserScheduledAnchor(when.getTime(), anchorId);
        UserScheduledAnchorManager.getInstance().addRecord(anchor);
        return anchor;
    }

    private static void assertSaved(Calendar when, int... anchorIds) {
        // Checks the count, each anchor id in order, and that every date equals when.
        UserScheduledAnchorManager saved = new UserScheduledAnchorManager(ValueStorage.getStorageName());
        saved.loadAll(app());
        assertEquals(anchorIds.length, saved.getRecords().size());
        for (int i = 0; i < anchorIds.length; i++) {
            assertEquals(anchorIds[i], saved.getRecords().get(i).getAnchorId());
            assertEquals(when.getTime(), saved.getRecords().get(i).getDate());
        }
    }

    private static PendingIntent alarmOf(UserScheduledAnchor anchor) {
        anchor.setAlarm(app());
        return alarmFor(anchor.getAnchorId()).operation;
    }

    private static ScheduledAlarm alarmFor(int anchorId) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The default -2 keeps alarms without the extra from matching -1, the id of anchor
            // reminders; null means no alarm carries the id.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("anchorId", -2) == anchorId) {
                return alarm;
            }
        }
        return null;
    }

    private static ReminderActivity openReminders(MainActivity main) {
        main.findViewById(R.id.dashboard_btn_reminder).performClick();
        return next(ReminderActivity.class);
    }

    private static List<Object> items(ListView list) {
        // Collects adapter items in list order so order is compared as well as content.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    private static View row(ListView list, int position, int id) {
        // Builds the row at the given position from the adapter and finds the view in it, with no
        // layout pass needed.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }
}
