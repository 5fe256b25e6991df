/*
 * Robolectric runs covering three anchor features: triggering anchors from the dashboard, the
 * anchor training exercise, and the watch anchor choice. Each run logs in through AppRun in phone
 * or watch mode. It then checks the server's recorded posts to /anchors, the vibrator's last
 * pattern, messages to the connected watch node, and the ValueStorage counters. In phone mode a
 * trigger vibrates the phone; in watch mode the same pattern goes to the watch as PatternToBytes
 * output and the phone stays still.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnchorTest extends AppRun {

    /**
     * Vibration patterns expected for the three anchors. They are kept as ints so they can feed
     * PatternToBytes directly and, once widened, the vibrator comparison.
     */
    private static final int[] RELAXATION = {0, 400, 200, 400};
    private static final int[] MOTIVATION = {0, 100, 100, 100, 100, 100};
    private static final int[] CONFIDENCE = {0, 300, 150, 300};

    /**
     * Widens a pattern to long[] because ShadowVibrator reports its pattern as longs and
     * assertArrayEquals needs matching array types.
     */
    private static long[] longs(int[] pattern) {
        long[] result = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            result[i] = pattern[i];
        }
        return result;
    }

    @Test
    public void anchorButtonFirstOpensItsExerciseThenTriggersTheAnchor() throws Exception {
        MainActivity main = login("anchor.phone@example.org", true);
        View dashboard = tab(main, R.id.navigation_dashboard);
        // The server is shared across runs, so only posts after this count belong to this run.
        int before = server.getRecords("/anchors").size();

        // The second dashboard anchor is motivation (anchor id 1); while it is not initialized,
        // its button opens the introduction dialog instead of triggering.
        click(dashboard.findViewById(R.id.dashboard_anchor2), R.id.anchor_button_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewAnchorDialog);
        assertEquals("Découvrez l'ancre motivation", text(dialogView(), R.id.new_anchor_txt_title));
        click(dialogView(), R.id.new_anchor_btn_start);
        Intent started = started(AnchorExerciseActivity.class);
        assertEquals(1, started.getIntExtra("anchorId", -1));
        assertFalse(vibrator().isVibrating());

        // Marks anchors 0 and 1 as learned so their buttons trigger directly: anchor 1 for the
        // motivation presses, anchor 0 for the relaxation press below.
        ValueStorage.setIsAnchorInitialized(main, 0, true);
        ValueStorage.setIsAnchorInitialized(main, 1, true);
        click(dashboard.findViewById(R.id.dashboard_anchor2), R.id.anchor_button_btn);
        JSONObject body = posted("/anchors", before);
        assertEquals("anchor_motivation", body.getString("typeId"));
        assertEquals(0, body.getInt("trigger"));
        assertArrayEquals(longs(MOTIVATION), vibrator().getPattern());
        // Two more presses, motivation then relaxation, give three posts in all; idleUntil waits
        // for them because the requests finish asynchronously.
        click(dashboard.findViewById(R.id.dashboard_anchor2), R.id.anchor_button_btn);
        click(dashboard.findViewById(R.id.dashboard_anchor1), R.id.anchor_button_btn);
        idleUntil(() -> server.getRecords("/anchors").size() == before + 3);
        assertArrayEquals(longs(RELAXATION), vibrator().getPattern());

        assertEquals(2, ValueStorage.getAnchorTriggerCount(main, 1));
        assertEquals(1, ValueStorage.getAnchorTriggerCount(main, 0));
        List<UserTriggeredAnchor> records = UserTriggeredAnchorManager.getInstance().getRecords();
        assertEquals(3, records.size());
        // Rebuilding the manager from storage must still give three records, showing they were
        // saved and not only kept in memory.
        UserTriggeredAnchorManager.initialize(main, ValueStorage.getStorageName());
        assertEquals(3, UserTriggeredAnchorManager.getInstance().getRecords().size());
        // Dashboard rows merge records with the same anchor and hour:minute, so the expected row
        // count is the number of distinct keys; two motivation presses within one minute make one
        // row.
        long shown = records.stream().map(a -> a.getAnchorId() + " " + a.getHour() + ":" + a.getMinute()).distinct().count();
        List<String> rows = rows(dashboard);
        assertEquals(shown, rows.size());
        assertTrue(rows.get(0).endsWith(" Ancre Motivation (déclenchée)"));
    }

    @Test
    public void watchModeAnchorGoesToTheWatch() throws Exception {
        // With a node connected the app sees a watch, so the trigger is sent as a message instead
        // of vibrating the phone.
        Wearable.connectNode("watch");
        MainActivity main = login("anchor.watch@example.org", false);
        ValueStorage.setIsAnchorInitialized(main, 0, true);
        int before = server.getRecords("/anchors").size();
        click(tab(main, R.id.navigation_dashboard).findViewById(R.id.dashboard_anchor1), R.id.anchor_button_btn);

        assertArrayEquals(MessagesPath.PatternToBytes(RELAXATION), sent("/anchor_to_do"));
        assertEquals("anchor_relaxation", posted("/anchors", before).getString("typeId"));
        assertEquals(1, ValueStorage.getAnchorTriggerCount(main, 0));
        assertEquals(1, UserTriggeredAnchorManager.getInstance().getRecords().size());
        assertFalse(vibrator().isVibrating());
    }

    /**
     * Registers a 3000 ms duration for the cached tone file with ShadowMediaPlayer, then opens the
     * exercise from the training tab. It waits until the play button is visible, which marks the
     * exercise as ready.
     */
    private static ActivityController<AnchorExerciseActivity> exercise(MainActivity main, int trainingButton) throws Exception {
        Uri audio = Uri.fromFile(new File(main.getCacheDir(), "anchor_tone.wav"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(tab(main, R.id.navigation_training), trainingButton);
        ActivityController<AnchorExerciseActivity> controller = Robolectric.buildActivity(AnchorExerciseActivity.class, started(AnchorExerciseActivity.class)).setup();
        idleUntil(() -> controller.get().findViewById(R.id.anchor_exercise_btn_play).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void anchorExercisePlaysAndVibratesAtTheTimecodes() throws Exception {
        MainActivity main = login("exercise.phone@example.org", true);
        ActivityController<AnchorExerciseActivity> controller = exercise(main, R.id.training_btn_anchor3);
        AnchorExerciseActivity activity = controller.get();
        // Preparing the exercise writes its tone and image to the cache directory and marks anchor
        // 2 as initialized.
        assertTrue(new File(main.getCacheDir(), "anchor_tone.wav").exists());
        assertTrue(new File(main.getCacheDir(), "anchor_confidence.png").exists());
        assertTrue(ValueStorage.getIsAnchorInitialized(main, 2));
        View screen = activity.getWindow().getDecorView();
        assertEquals("Confiance", text(screen, R.id.anchor_exercise_txt_title));
        assertEquals("0:03", text(screen, R.id.anchor_exercise_txt_length));

        ImageView playImage = activity.findViewById(R.id.anchor_exercise_img_play);
        click(screen, R.id.anchor_exercise_btn_play);
        assertEquals(R.drawable.pause, shadowOf(playImage.getDrawable()).getCreatedFromResId());
        // The private media player is read by reflection so its position can be compared with the
        // vibration timing.
        Field field = AnchorExerciseActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(activity);
        // After 900 ms the phone is still not vibrating; 200 ms more brings the player past 1000
        // ms, and by then the confidence pattern has started.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertFalse(vibrator().isVibrating());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(player.getCurrentPosition() >= 1000);
        assertTrue(vibrator().isVibrating());
        assertArrayEquals(longs(CONFIDENCE), vibrator().getPattern());

        click(screen, R.id.anchor_exercise_btn_play);
        assertEquals(R.drawable.play, shadowOf(playImage.getDrawable()).getCreatedFromResId());
        ((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        // The vibration was cancelled just before, so isVibrating now proves the test button
        // started a new one.
        click(screen, R.id.anchor_exercise_btn_test);
        assertTrue(vibrator().isVibrating());

        // Destroying the activity must release the player, which ShadowMediaPlayer reports as
        // State END.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void watchModeAnchorExerciseTestGoesToTheWatch() throws Exception {
        Wearable.connectNode("watch");
        MainActivity main = login("exercise.watch@example.org", false);
        click(exercise(main, R.id.training_btn_anchor2).get().getWindow().getDecorView(), R.id.anchor_exercise_btn_test);
        assertArrayEquals(MessagesPath.PatternToBytes(MOTIVATION), sent("/anchor_to_do"));
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void watchAnchorChoiceIsStoredAndSentToTheWatch() throws Exception {
        Wearable.connectNode("watch");
        MainActivity main = login("wear.anchor@example.org", false);
        // In watch mode the dashboard settings button opens SettingsDialog, whose wear-anchor
        // button starts SetWearAnchorActivity.
        click(tab(main, R.id.navigation_dashboard), R.id.dashboard_btn_settings);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
        click(dialogView(), R.id.settings_btn_wear_anchor);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SetWearAnchorActivity activity = Robolectric.buildActivity(SetWearAnchorActivity.class, intent).setup().get();
        AnchorCheckBox first = activity.findViewById(R.id.wear_anchor_buttonWearAnchor1);
        AnchorCheckBox third = activity.findViewById(R.id.wear_anchor_buttonWearAnchor3);
        // The first anchor is preselected. Clicking the third stores index 2 at once and unchecks
        // the first, so the boxes act as a single choice.
        assertTrue(first.isChecked());
        third.getAnchorCheckbox().performClick();
        assertEquals(2, ValueStorage.getWearAnchor(main));
        assertFalse(first.isChecked());
        assertTrue(third.isChecked());

        // With a watch connected, validating sends the pattern and the name on two paths, counts
        // one trigger for anchor 2 and finishes the screen.
        click(activity.getWindow().getDecorView(), R.id.wear_anchor_btn_valid);
        assertArrayEquals(MessagesPath.PatternToBytes(CONFIDENCE), sent("/synchronise_anchor_pattern"));
        assertArrayEquals("Confiance".getBytes(), sent("/synchronise_anchor_name"));
        assertEquals(1, ValueStorage.getAnchorTriggerCount(main, 2));
        assertTrue(activity.isFinishing());

        // With no node connected, validating shows a toast and sends nothing, while a fresh screen
        // still shows the stored choice of the third anchor.
        Wearable.disconnectAll();
        activity = Robolectric.buildActivity(SetWearAnchorActivity.class, intent).setup().get();
        assertTrue(((AnchorCheckBox) activity.findViewById(R.id.wear_anchor_buttonWearAnchor3)).isChecked());
        click(activity.getWindow().getDecorView(), R.id.wear_anchor_btn_valid);
        idleUntil(() -> "pas de montre connectée".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Wearable.getSentMessages().isEmpty());
    }

    @Test
    public void phoneModeSettingsOpenTheAnchorReminder() throws Exception {
        MainActivity main = login("settings.phone@example.org", true);
        click(tab(main, R.id.navigation_dashboard), R.id.dashboard_btn_settings);
        started(AnchorReminderActivity.class);
    }
}
