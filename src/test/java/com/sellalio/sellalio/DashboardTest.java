/*
 * Checks the dashboard tab of MainActivity against stored records for a day: mind sessions, a
 * reminder and a triggered anchor. The progress circle has a maximum of 300, and its value, minute
 * text and label follow from the day's counted session time and the 5-minute objective. The prev
 * and next buttons change the shown day and rebuild the view, which picks up records added in the
 * meantime. Other tests check that the first-time dialog appears once each time its seen flag is
 * reset, with wording that depends on smartphone-only mode, and that picking an exercise in a
 * popup for a spontaneous session updates both the row and the saved record.
 */
package com.sellalio.sellalio;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.sellalio.sellalio.user.UserMindReminder;
import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppRun {

    private static void assertMindTime(View dashboard, float value, String time, String label) {
        DashedCircularProgress progress = dashboard.findViewById(R.id.dashboard_progressBar_training);
        // Expected to stay 300 (the 5-minute objective in seconds); value is capped at it, as the
        // 400-second day below shows.
        assertEquals(300f, progress.getMax(), 0f);
        assertEquals(value, progress.getValue(), 0f);
        assertEquals(time, text(dashboard, R.id.dashboard_txt_training));
        assertEquals(label, text(dashboard, R.id.dashboard_txt_training_label));
    }

    @Test
    public void dashboardSumsValidSessionsOfTheShownDayAndListsItsItems() throws Exception {
        MainActivity main = login("dashboard@example.org", true);
        // Objective of 5 minutes, shown in the objective text and matching the circle maximum of
        // 300 seconds.
        ValueStorage.setMindfulnessObjective(main, 5);
        session("ex_calme_1", at(0, 12, 0), 150);
        // Canceled: listed as a row but not counted in the time.
        session("ex_ventre_1", at(0, 13, 0), 300).setCanceled(true);
        // A 60-second session: the expected values below show it is neither counted nor listed.
        session("ex_calme_2", at(0, 14, 0), 60);
        session("ex_carree_1", at(-1, 12, 0), 400);
        UserMindReminder reminder = new UserMindReminder("ex_calme_1");
        // Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7 for today, e.g. Monday
        // (2) gives 7%7+1 = 1 and Sunday (1) gives 6%7+1 = 7.
        reminder.setDays(Collections.singletonList((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
        reminder.setHour(7);
        reminder.setMinute(5);
        reminder.setEnabled(true);
        UserMindReminderManager.getInstance().addRecord(reminder);
        // Anchor index 0 triggered at 9:30 appears as "Ancre Relaxation (déclenchée)".
        UserTriggeredAnchorManager.getInstance().addRecord(new UserTriggeredAnchor(0, at(0, 9, 30)));

        View dashboard = tab(main, R.id.navigation_dashboard);
        assertEquals("Objectif : 5 min de mindfulness par jour", text(dashboard, R.id.dashboard_txt_objective));
        // Only the 150-second session counts, floored to whole minutes: 2 min, value 120.
        assertMindTime(dashboard, 120f, "2 min", "de mindfulness");
        // Rows are ordered by time, so the 7:05 reminder comes first and the canceled 13:00
        // session still has a row.
        assertEquals(Arrays.asList("7:05 Trois respirations lentes (Respiration calme)",
                "9:30 Ancre Relaxation (déclenchée)",
                "12:00 Trois respirations lentes (Respiration calme) (2min30sec)",
                "13:00 Main sur le ventre (Respiration abdominale) (5min00sec)"), rows(dashboard));

        click(dashboard, R.id.dashboard_btn_prev);
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.FRANCE).format(at(-1, 0, 0)),
                text(dashboard, R.id.dashboard_txt_date));
        // 400 seconds is over the objective, so the value is capped at 300 and the extra 100
        // seconds floor to "+1 min" of bonus.
        assertMindTime(dashboard, 300f, "+1 min", "de bonus au-delà de l'objectif");
        assertEquals(Collections.singletonList("12:00 Carré de quatre (Respiration carrée) (6min40sec)"), rows(dashboard));

        // Added after the view was built; it only shows once moving back to today rebuilds the
        // view.
        session("ex_matin_1", at(0, 15, 0), 100);
        click(dashboard, R.id.dashboard_btn_next);
        // Today now counts 150 + 100 = 250 seconds, which floors to 4 min, value 240.
        assertMindTime(dashboard, 240f, "4 min", "de mindfulness");
        // Five rows: the reminder, the anchor, 12:00, the canceled 13:00 and the new 15:00; the
        // 60-second session is still not listed.
        assertEquals(5, rows(dashboard).size());
    }

    @Test
    public void firstTimeMessageShowsOnceInTheModesWording() throws Exception {
        MainActivity main = login("first@example.org", true);
        assertFirstTimeMessage(main, R.string.init_message_smartphone);
        ValueStorage.setIsSmartphoneOnly(main, false);
        assertFirstTimeMessage(main, R.string.init_message_smartwatch);
    }

    private static void assertFirstTimeMessage(MainActivity main, int message) {
        // The dialog already shown, if any: reopening the tab while the seen flag is still set
        // must not show a new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        tab(main, R.id.navigation_dashboard);
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Clearing the flag makes the next opening of the tab show a new dialog, whose text must
        // be the given string.
        ValueStorage.setHasSeenInitMessage(main, false);
        tab(main, R.id.navigation_dashboard);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(shown, dialog);
        assertEquals(main.getString(message), text(dialog.getWindow().getDecorView(), android.R.id.message));
        tab(main, R.id.navigation_dashboard);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void spontaneousSessionGetsTheExercisePickedInThePopup() throws Exception {
        MainActivity main = login("spontaneous@example.org", false);
        // A null exercise id is what makes this a spontaneous session, shown with a prompt to
        // specify it.
        UserMindSession spontaneous = session(null, at(0, 8, 0), 120);
        View dashboard = tab(main, R.id.navigation_dashboard);
        assertEquals(Collections.singletonList("8:00 Pratique mindfulness spontanée (cliquez pour préciser)"), rows(dashboard));

        ListView list = dashboard.findViewById(R.id.dashboard_news_list);
        // Builds row 0 with no view to recycle and clicks it to open the popup of exercises.
        list.getAdapter().getView(0, null, list).performClick();
        ListView popup = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // Ten exercises are offered; position 3 is "Carré de quatre", i.e. ex_carree_1.
        assertEquals(10, popup.getAdapter().getCount());
        assertEquals("Carré de quatre", popup.getAdapter().getItem(3));
        popup.performItemClick(null, 3, 3);

        assertEquals("ex_carree_1", spontaneous.getExerciseId());
        assertEquals(Collections.singletonList("8:00 Carré de quatre (Respiration carrée) (2min00sec)"), rows(dashboard));
        // A fresh manager loaded from storage shows the choice was saved, not just changed in
        // memory.
        UserMindSessionManager saved = new UserMindSessionManager(ValueStorage.getStorageName());
        saved.loadAll(main);
        assertEquals("ex_carree_1", saved.getRecords().get(0).getExerciseId());
    }
}
