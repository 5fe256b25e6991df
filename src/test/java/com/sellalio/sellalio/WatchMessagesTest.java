/*
 * Feeds watch messages straight into a newly created listener service and checks their effects.
 * These are an app launch, a session posted to the server and saved locally, and an anchor trigger
 * posted and counted. It also checks that a message sent while an exercise plays, or one with an
 * unknown anchor name, records nothing extra.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.wearable.MessageEvent;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WatchMessagesTest extends AppRun {

    /**
     * Each call builds and creates a new service, so no service object carries over between
     * messages; the event supplies only a path and data.
     */
    private static void receive(String path, byte... data) {
        Robolectric.buildService(WearPhoneMessageListenerService.class).create().get().onMessageReceived(new MessageEvent() {
            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return data;
            }
        });
    }

    @Test
    public void watchMessagesOpenTheAppAndRecordSessionsAndAnchors() throws Exception {
        MainActivity main = login("watch.messages@example.org", false);
        View dashboard = tab(main, R.id.navigation_dashboard);
        receive("/start_activity");
        started(MainActivity.class);

        // The count of records already on the server is passed to posted, pointing past the
        // records made before this message.
        int exercises = server.getRecords("/exercises").size();
        receive("/exercise_done", (byte) 44, (byte) 2);
        JSONObject body = posted("/exercises", exercises);
        assertEquals(300, body.getInt("time"));
        assertTrue(body.isNull("exercise"));
        // 300 seconds is 5 minutes, the text the dashboard must reach.
        idleUntil(() -> "5 min".equals(text(dashboard, R.id.dashboard_txt_training)));
        // A new manager loaded from storage shows the session was saved, not only kept in memory.
        UserMindSessionManager saved = new UserMindSessionManager(ValueStorage.getStorageName());
        saved.loadAll(main);
        UserMindSession session = saved.getRecords().get(0);
        assertNull(session.getExerciseId());
        assertEquals(300, session.getDuration());

        int anchors = server.getRecords("/anchors").size();
        // Mixed case still matches: "cONFIANCE" gives anchor_confidence and anchor id 2, the third
        // anchor.
        receive("/anchor_done", "cONFIANCE".getBytes());
        JSONObject anchor = posted("/anchors", anchors);
        assertEquals("anchor_confidence", anchor.getString("typeId"));
        assertEquals(1, anchor.getInt("trigger"));
        assertEquals(1, ValueStorage.getAnchorTriggerCount(main, 2));
        assertEquals(2, UserTriggeredAnchorManager.getInstance().getRecords().get(0).getAnchorId());
    }

    @Test
    public void exerciseDoneWhilePlayingAndUnknownAnchorRecordNothing() throws Exception {
        MainActivity main = login("watch.playing@example.org", false);
        MindfulnessActivity mindfulness = Robolectric.buildActivity(MindfulnessActivity.class,
                new Intent(main, MindfulnessActivity.class).putExtra("exerciseId", "ex_calme_1")).setup().get();
        click(mindfulness.getWindow().getDecorView(), R.id.mindfulness_btn_play);
        assertTrue(MindfulnessActivity.isPlaying());

        // While the phone plays, this message ends playback, and the only record is the playing
        // exercise with its id, not one with no exercise.
        receive("/exercise_done", (byte) 100, (byte) 1);
        idleUntil(() -> !MindfulnessActivity.isPlaying());
        assertEquals(1, UserMindSessionManager.getInstance().getRecords().size());
        assertEquals("ex_calme_1", UserMindSessionManager.getInstance().getRecords().get(0).getExerciseId());

        // A name that matches no anchor adds no record and leaves all three counts at zero.
        receive("/anchor_done", "Inconnue".getBytes());
        assertTrue(UserTriggeredAnchorManager.getInstance().getRecords().isEmpty());
        for (int i = 0; i < 3; i++) {
            assertEquals(0, ValueStorage.getAnchorTriggerCount(main, i));
        }
    }
}
