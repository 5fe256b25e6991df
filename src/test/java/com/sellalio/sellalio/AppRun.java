/*
 * Before each run, this class starts the shared server once on the port from the sellalio.server
 * system property. It then clears the static state the app keeps across activities. Runs drive the
 * app through login and openMain, act on views with click, and read results with text and rows.
 * Waits go through idleUntil, which pumps the main looper until server records, watch messages,
 * vibrations or notifications appear.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.user.User;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's runs: the stand-in server at the address the build gives the app, the app's
 * process-wide state cleared before each run, the user's way in (login, mode, main screen), and the
 * helpers the runs share to act on the app and to see what it did.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /**
     * Static, so one server and its recorded requests last across every run in the JVM; counts
     * taken before an action set a run's own records apart.
     */
    protected static StandInServer server;

    @Before
    public void resetApp() throws Exception {
        // Started on the first run and left running between runs; within this class only offline()
        // stops and restarts it.
        if (server == null) {
            server = new StandInServer(new File("stubs/server-data"));
            startServer();
        }
        // Static fields keep their values from run to run, so without these resets a user, loader
        // flag or singleton from an earlier run would carry into the next.
        User.disconnect();
        Loader.setStaticDataInitialized(false);
        Loader.setUserDataInitialized(false);
        setStatic(MindExerciseManager.class, "instance", null);
        setStatic(GeofenceController.class, "instance", null);
        setStatic(StartupApplication.class, "resumedActivities", 0);
        Wearable.disconnectAll();
        LocationServices.clearGeofences();
    }

    private static void startServer() {
        // Only the port of the configured URI is used, and the property must be set for URI.create
        // to succeed.
        server.start(URI.create(System.getProperty("sellalio.server")).getPort());
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as a device would while the network answers. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Checks the condition, runs pending main-thread tasks and sleeps 10 ms, repeating for at
        // most 10 s. The final assert fails the run if the condition still does not hold.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", condition.call());
    }

    /** Runs the action with the stand-in server stopped until its outcome is done, so that the app's requests fail. */
    static <T> T offline(Callable<T> action, Predicate<T> done) throws Exception {
        // The finally block restarts the server even when the action or the wait fails, so later
        // runs are not left offline.
        server.stop();
        try {
            T result = action.call();
            idleUntil(() -> done.test(result));
            return result;
        } finally {
            startServer();
        }
    }

    /** Logs in through LoginActivity and SelectModeActivity, and returns the main screen once its tab shows. */
    static MainActivity login(String mail, boolean smartphoneOnly) throws Exception {
        // Fills the email and age fields and signs in; the login screen finishing is taken to mean
        // that sign-in completed.
        final LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login_email)).setText(mail);
        ((EditText) loginActivity.findViewById(R.id.login_age)).setText("30");
        loginActivity.findViewById(R.id.login_btn_signin).performClick();
        idleUntil(() -> loginActivity.isFinishing());

        // SelectModeActivity finishes in onCreate when the mode is already stored. The mode
        // buttons are therefore clicked only for a new user, and otherwise smartphoneOnly is
        // ignored.
        SelectModeActivity select = next(SelectModeActivity.class);
        if (!select.isFinishing()) {
            select.findViewById(smartphoneOnly ? R.id.select_mode_btn_smartphone : R.id.select_mode_btn_watch).performClick();
        }
        return openMain(shadowOf(select).getNextStartedActivity());
    }

    static MainActivity openMain(Intent intent) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity shows no tab until both loaders report, so this waits for the data load.
        idleUntil(() -> shownTab(main) != null);
        return main;
    }

    static Fragment shownTab(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static View tab(MainActivity main, int menuId) {
        main.selectItemMenu(menuId);
        return shownTab(main).getView();
    }

    static Intent started(Class<?> type) {
        // Takes, and so consumes, the next started-activity intent from the application's queue;
        // the assert fails if it is for another class.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    static List<String> rows(View dashboard) {
        ListView list = dashboard.findViewById(R.id.dashboard_news_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is bound into a fresh view from the adapter, so rows off screen are read
            // too; each entry is time, a space, then title.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.dashboard_reminder_txt_time) + " " + text(row, R.id.dashboard_reminder_txt_title));
        }
        return rows;
    }

    /**
     * Returns a date dayOffset days from today at the given hour and minute, with seconds and
     * milliseconds cleared; for example, (-1, 8, 30) is yesterday at 08:30:00.000.
     */
    static Date at(int dayOffset, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, dayOffset);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    static UserMindSession session(String exerciseId, Date date, int seconds) {
        UserMindSession session = new UserMindSession(exerciseId, date, seconds);
        UserMindSessionManager.getInstance().addRecord(session);
        return session;
    }

    /** Waits for the app to post one record to the route after the given number of records, and returns its body. */
    static JSONObject posted(String route, int before) throws Exception {
        idleUntil(() -> server.getRecords(route).size() > before);
        List<String> records = server.getRecords(route);
        // Exactly one new record is expected; a second post after before fails the run.
        assertEquals(before + 1, records.size());
        return new JSONObject(records.get(before));
    }

    /** Waits for a message to the watch on the path, and returns the data of the first one. */
    static byte[] sent(String path) throws Exception {
        idleUntil(() -> Wearable.getSentMessages().stream().anyMatch(m -> m.path.equals(path)));
        // Returns the first message on the path, not the latest, when several were sent.
        return Wearable.getSentMessages().stream().filter(m -> m.path.equals(path)).findFirst().get().data;
    }

    /**
     * Checks a watch-mode trigger: the anchor's pattern bytes sent to the watch, then one new
     * /anchors post with its type id and trigger value. The pushed argument is the record count
     * before the trigger.
     */
    static void assertSentToWatchAndPushed(int pushed, int anchor, int trigger) throws Exception {
        assertArrayEquals(MessagesPath.PatternToBytes(AnchorExercice.getExercise(anchor).getAnchor()), sent("/anchor_to_do"));
        JSONObject body = posted("/anchors", pushed);
        assertEquals(AnchorExercice.getExercise(anchor).getId(), body.getString("typeId"));
        assertEquals(trigger, body.getInt("trigger"));
    }

    static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Sends the alarm's intent and runs the main looper so that the component it reaches has run
     * before the next assert.
     */
    static void fire(PendingIntent alarm) throws Exception {
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static Intent notified() {
        List<Notification> all = notifications().getAllNotifications();
        // Returns the intent carried by the most recent notification's content intent; it fails
        // when no notification has been posted.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    static void assertOpensDashboard(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing menu extra fail the check instead of matching the
        // dashboard.
        assertEquals(R.id.navigation_dashboard, intent.getIntExtra("menu", 0));
    }
}
