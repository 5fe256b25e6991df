package com.sellalio.sellalio;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExerciseTest extends AppRun {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static long vibrated() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private static ActivityController<MindfulnessActivity> exercise(int trigger) {
        Intent intent = new Intent(app(), MindfulnessActivity.class).putExtra("exerciseId", "ex_calme_1").putExtra("trigger", trigger);
        return Robolectric.buildActivity(MindfulnessActivity.class, intent).setup();
    }

    /** The app times with new Date(): moving the stopwatch start back makes that much time pass. */
    private static void play(MindfulnessActivity a, int seconds) throws Exception {
        a.findViewById(R.id.mindfulness_btn_play).performClick();
        Field start = MindfulnessActivity.class.getDeclaredField("startedStopwatchDate");
        start.setAccessible(true);
        start.set(a, new Date(((Date) start.get(a)).getTime() - seconds * 1000L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static UserMindSession last(List<UserMindSession> sessions) {
        return sessions.get(sessions.size() - 1);
    }

    private static void assertShown(MindfulnessActivity a, int seconds) {
        assertEquals(seconds, ((DashedCircularProgress) a.findViewById(R.id.mindfulness_progressBar)).getValue(), 0);
        assertEquals(seconds, last(UserMindSessionManager.getInstance().getRecords()).getDuration());
    }

    private static JsonObject awaitPush(int count, int seconds) throws Exception {
        idleUntil(() -> server.getRecords("/exercises").size() == count);
        JsonObject body = JsonParser.parseString(server.getRecords("/exercises").get(count - 1)).getAsJsonObject();
        assertEquals("ex_calme_1", body.get("exercise").getAsString());
        assertEquals(seconds, body.get("time").getAsInt());
        return body;
    }

    private static void awaitWatch(String path, String data) throws Exception {
        idleUntil(() -> Wearable.getSentMessages().stream().anyMatch(m -> m.path.equals(path) && (data == null || data.equals(new String(m.data)))));
    }

    private static String title(MindfulnessActivity a) {
        return ((TextView) a.findViewById(R.id.mindfulness_txt_title)).getText().toString();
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
        assertEquals(R.drawable.stop, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertShown(a, 90);

        button.performClick();
        assertTrue(a.isFinishing());
        assertFalse(awaitPush(pushes + 1, 90).has("trigger"));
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
        play(shortOne, 30);
        shortOne.findViewById(R.id.mindfulness_btn_play).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Pratiquez au minimum 1 minute"));
        assertFalse(shortOne.isFinishing());

        MindfulnessActivity canceled = exercise(2).get();
        assertEquals(View.GONE, canceled.findViewById(R.id.mindfulness_layout_schedule).getVisibility());
        canceled.findViewById(R.id.mindfulness_btn_cancel).performClick();
        assertTrue(last(UserMindSessionManager.getInstance().getRecords()).isCanceled());
        assertTrue(canceled.isFinishing());

        MindfulnessActivity full = exercise(2).get();
        play(full, 301);
        assertShown(full, 300);
        assertEquals(500, vibrated());
        assertTrue(full.isFinishing());
        assertEquals(2, awaitPush(pushes + 1, 300).get("trigger").getAsInt());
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
        awaitWatch("/exercise_to_do", "Trois respirations lentes");
        app().sendBroadcast(new Intent("stop_timer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        awaitWatch("/stop_timer", null);
        awaitPush(pushes + 1, 120);

        play(exercise(0).get(), 301);
        awaitWatch("/simple_vibration", null);
        assertEquals(0, vibrated());
        awaitPush(pushes + 2, 300);
    }

    @Test
    public void screenOffWhilePlayingSetsTheEndAlarm() throws Exception {
        login("ex@example.org", true);
        ActivityController<MindfulnessActivity> controller = exercise(0);
        play(controller.get(), 100);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 200000, alarm.getTriggerAtMs(), 5000);
        assertEquals(MindExerciceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, vibrated());
    }

    @Test
    public void freshProcessLoadsThroughLoadActivityFirst() throws Exception {
        login("ex@example.org", true);
        resetApp(); // as after a process restart: the saved login is kept, the loaded state is gone
        MindfulnessActivity a = exercise(0).get();
        Intent load = shadowOf(a).getNextStartedActivity();
        LoadActivity loader = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        Intent relogin = shadowOf(loader).getNextStartedActivity();
        idleUntil(Robolectric.buildActivity(LoginActivity.class, relogin).setup().get()::isFinishing);
        shadowOf(loader).receiveResult(relogin, Activity.RESULT_OK, null);
        idleUntil(loader::isFinishing);
        shadowOf(a).receiveResult(load, Activity.RESULT_OK, null);
        assertEquals("Trois respirations lentes", title(a));
    }
}
