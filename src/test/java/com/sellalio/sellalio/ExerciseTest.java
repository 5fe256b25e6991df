/*
 * Tests one mindfulness exercise run in MindfulnessActivity: timing, the one-minute minimum, the
 * 300-second cap, cancel, the screen-off alarm, watch messages, posts of finished sessions to
 * /exercises, and the load path after a process restart. Elapsed time is faked by moving the
 * activity's private Date fields back through reflection. play taps play, rewinds the stopwatch
 * start and runs one second of main-looper time, so the display and the current record show the
 * new duration. awaitPush reads the post that follows a given number of earlier posts, so each
 * test first notes how many /exercises posts already exist.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExerciseTest extends AppRun {

    private static ActivityController<MindfulnessActivity> exercise(int trigger) {
        // The trigger extra shapes the run: with 0 the pushed body has no trigger field; with 2 it
        // carries trigger 2 and the scheduling section is hidden.
        Intent intent = new Intent(app(), MindfulnessActivity.class).putExtra("exerciseId", "ex_calme_1").putExtra("trigger", trigger);
        return Robolectric.buildActivity(MindfulnessActivity.class, intent).setup();
    }

    /** The app times with new Date(): moving one of its dates back makes that much time pass. */
    private static void rewind(MindfulnessActivity a, String dateField, int seconds) throws Exception {
        // The field is looked up by name, so renaming it in MindfulnessActivity makes this throw
        // NoSuchFieldException.
        Field date = MindfulnessActivity.class.getDeclaredField(dateField);
        date.setAccessible(true);
        // The 1000L keeps the product a long; e.g. 301 seconds moves the date back 301000 ms.
        date.set(a, new Date(((Date) date.get(a)).getTime() - seconds * 1000L));
    }

    private static void play(MindfulnessActivity a, int seconds) throws Exception {
        a.findViewById(R.id.mindfulness_btn_play).performClick();
        rewind(a, "startedStopwatchDate", seconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Resumes the paused screen as if the user had been away for that long. */
    private static void resumeAfter(ActivityController<MindfulnessActivity> controller, int seconds) throws Exception {
        // Moving the pause time back stands for the time the user was away before the resume.
        rewind(controller.get(), "pauseDate", seconds);
        controller.resume();
    }

    private static UserMindSession last(List<UserMindSession> sessions) {
        return sessions.get(sessions.size() - 1);
    }

    private static void assertShown(MindfulnessActivity a, int seconds) {
        assertEquals(seconds, ((DashedCircularProgress) a.findViewById(R.id.mindfulness_progressBar)).getValue(), 0);
        // The last stored session must hold the same duration the progress circle shows.
        assertEquals(seconds, last(UserMindSessionManager.getInstance().getRecords()).getDuration());
    }

    private static JSONObject awaitPush(int before, int seconds) throws Exception {
        // The post after the first before posts to /exercises, i.e. the one this run made.
        JSONObject body = posted("/exercises", before);
        assertEquals("ex_calme_1", body.getString("exercise"));
        assertEquals(seconds, body.getInt("time"));
        return body;
    }

    private static String title(MindfulnessActivity a) {
        return text(a.getWindow().getDecorView(), R.id.mindfulness_txt_title);
    }

    @Test
    public void sessionOverAMinuteIsRecordedAndPushed() throws Exception {
        login("ex@example.org", true);
        int pushes = server.getRecords("/exercises").size();
        ActivityController<MindfulnessActivity> controller = exercise(0);
        MindfulnessActivity a = controller.get();
        assertEquals("Trois respirations lentes", title(a));
        play(a, 90);
        ImageButton button = a.findViewById(R.id.mindfulness_btn_play);
        // The stop image on the play button shows the timer is running.
        assertEquals(R.drawable.stop, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertShown(a, 90);

        // Over a minute, so this second tap ends the exercise instead of showing the minimum-time
        // message.
        button.performClick();
        assertTrue(a.isFinishing());
        assertFalse(awaitPush(pushes, 90).has("trigger"));
        // Pausing comes before reading storage, and a fresh manager then finds the session saved
        // with its 90 seconds.
        controller.pause();
        UserMindSessionManager saved = new UserMindSessionManager(ValueStorage.getStorageName());
        saved.loadAll(a);
        assertEquals("ex_calme_1", last(saved.getRecords()).getExerciseId());
        assertEquals(90, last(saved.getRecords()).getDuration());
    }

    @Test
    public void shortOrCanceledSessionsPushNothingAndMaxTimeEndsTheExercise() throws Exception {
        login("ex@example.org", true);
        int pushes = server.getRecords("/exercises").size();
        MindfulnessActivity shortOne = exercise(0).get();
        // 30 seconds is under the minimum, so stopping shows the message and keeps the screen
        // open.
        play(shortOne, 30);
        shortOne.findViewById(R.id.mindfulness_btn_play).performClick();
        assertTrue(text(dialogView(), android.R.id.message).startsWith("Pratiquez au minimum 1 minute"));
        assertFalse(shortOne.isFinishing());

        MindfulnessActivity canceled = exercise(2).get();
        assertEquals(View.GONE, canceled.findViewById(R.id.mindfulness_layout_schedule).getVisibility());
        canceled.findViewById(R.id.mindfulness_btn_cancel).performClick();
        // Cancel marks the current record canceled and closes the screen.
        assertTrue(last(UserMindSessionManager.getInstance().getRecords()).isCanceled());
        assertTrue(canceled.isFinishing());

        MindfulnessActivity full = exercise(2).get();
        // 301 seconds passes the cap: the run is shown and recorded as 300, the phone vibrates 500
        // ms and the screen closes.
        play(full, 301);
        assertShown(full, 300);
        assertEquals(500, vibrator().getMilliseconds());
        assertTrue(full.isFinishing());
        assertEquals(2, awaitPush(pushes, 300).getInt("trigger"));
        // After one more second there is exactly one new post, so the short and canceled runs
        // posted nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pushes + 1, server.getRecords("/exercises").size());
    }

    @Test
    public void watchIsToldAndCanStopTheTimer() throws Exception {
        login("exw@example.org", false);
        Wearable.connectNode("watch");
        int pushes = server.getRecords("/exercises").size();
        MindfulnessActivity a = exercise(0).get();
        play(a, 120);
        // The watch receives the exercise title as bytes when play starts.
        assertArrayEquals("Trois respirations lentes".getBytes(), sent("/exercise_to_do"));
        // The stop_timer broadcast ends the run and a /stop_timer message goes back to the watch.
        app().sendBroadcast(new Intent("stop_timer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        sent("/stop_timer");
        awaitPush(pushes, 120);

        // With a watch connected, reaching the cap sends /simple_vibration to it instead of
        // vibrating the phone.
        play(exercise(0).get(), 301);
        sent("/simple_vibration");
        assertEquals(0, vibrator().getMilliseconds());
        // pushes + 1 because the first run in this test already posted once.
        awaitPush(pushes + 1, 300);
    }

    @Test
    public void screenOffWhilePlayingSetsTheEndAlarmAndTimeAwayCountsOnlyWhilePlaying() throws Exception {
        login("ex@example.org", true);
        int pushes = server.getRecords("/exercises").size();
        ActivityController<MindfulnessActivity> controller = exercise(0);
        // Paused before play: 400 seconds away then counts for nothing, so 0 is shown.
        controller.pause();
        resumeAfter(controller, 400);
        assertShown(controller.get(), 0);
        play(controller.get(), 100);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // With the screen off while playing, pausing sets an alarm for the remaining time: 300 -
        // 100 = 200 seconds from now, checked within 5 seconds.
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 200000, alarm.getTriggerAtMs(), 5000);
        assertEquals(MindExerciceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the end alarm vibrates the phone for 500 ms.
        fire(alarm.operation);
        assertEquals(500, vibrator().getMilliseconds());

        // Back on the screen after the max, then Back: the full session counts and is pushed.
        resumeAfter(controller, 250);
        // Away 250 seconds while playing: 100 + 250 = 350, capped to 300.
        assertShown(controller.get(), 300);
        // Back after the cap ends the session without canceling it, and it is pushed with 300
        // seconds.
        controller.get().onBackPressed();
        assertFalse(last(UserMindSessionManager.getInstance().getRecords()).isCanceled());
        awaitPush(pushes, 300);
    }

    @Test
    public void freshProcessLoadsThroughLoadActivityFirst() throws Exception {
        login("ex@example.org", true);
        resetApp(); // as after a process restart: the saved login is kept, the loaded state is gone
        MindfulnessActivity a = exercise(0).get();
        // With nothing loaded, the exercise screen first starts LoadActivity and keeps that Intent
        // so its result can be returned.
        Intent load = shadowOf(a).getNextStartedActivity();
        LoadActivity loader = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        // The loader in turn starts LoginActivity, which is run until it finishes on the saved
        // login.
        Intent relogin = shadowOf(loader).getNextStartedActivity();
        idleUntil(Robolectric.buildActivity(LoginActivity.class, relogin).setup().get()::isFinishing);
        // Results are returned in reverse order: login to loader, then loader to the exercise
        // screen, which can then show its title.
        shadowOf(loader).receiveResult(relogin, Activity.RESULT_OK, null);
        idleUntil(loader::isFinishing);
        shadowOf(a).receiveResult(load, Activity.RESULT_OK, null);
        assertEquals("Trois respirations lentes", title(a));
    }
}
