/*
 * Receives messages from the watch and dispatches on the message path, compared without regard to
 * case. "/start_activity" opens MainActivity in a new task. "/exercise_done" decodes a duration,
 * records it locally and on the server, then broadcasts "stop_timer". "/anchor_done" matches the
 * anchor by name and logs a trigger both on the server and locally.
 */
package com.sellalio.sellalio;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.server.ServerHelper;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import java.util.Date;

public class WearPhoneMessageListenerService extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if( messageEvent.getPath().equalsIgnoreCase( "/start_activity" ) ) {
            Intent startIntent = new Intent(this, MainActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
        else if(messageEvent.getPath().equalsIgnoreCase("/exercise_done")) {
            // Reverses the two-byte encoding of WearMessageSender.sendMindtime, e.g. bytes 44 and
            // 2 give 44 + 128 * 2 = 300.
            long time = messageEvent.getData()[0] + 128 * messageEvent.getData()[1];
            // A session is recorded only while MindfulnessActivity is not playing and the manager
            // exists; the broadcast below is sent either way.
            if(!MindfulnessActivity.isPlaying()) {
                if (UserMindSessionManager.getInstance() != null) {
                    ServerHelper.pushExercise(this, null, ServerHelper.ANCHOR_TRIGGER_SMARTWATCH, (int) time);

                    UserMindSessionManager.getInstance().addRecord(new UserMindSession(null, new Date(), (int) time));
                    UserMindSessionManager.getInstance().update(this);
                }
            }

            Intent intent = new Intent("stop_timer");
            sendBroadcast(intent);
        }
        else if(messageEvent.getPath().equalsIgnoreCase("/anchor_done")) {
            // The payload is the anchor name, and matching below ignores case.
            String anchorName = new String(messageEvent.getData());
            AnchorExercice anchor = null;

            for(AnchorExercice a : AnchorExercice.getExercices()) {
                if(a.getName().toLowerCase().equals(anchorName.toLowerCase())) {
                    anchor = a;
                    break;
                }
            }
            // An unknown name returns at once, which also skips super.onMessageReceived.
            if(anchor == null) return;
            // The server receives the anchor's id, while the local counter and record use its
            // index.
            ServerHelper.pushAnchor(this, anchor.getId(), ServerHelper.ANCHOR_TRIGGER_SMARTWATCH);

            ValueStorage.increaseAnchorTriggerCount(this, anchor.getIndex());
            UserTriggeredAnchorManager.getInstance().addRecord(new UserTriggeredAnchor(anchor.getIndex(), new Date()));
            UserTriggeredAnchorManager.getInstance().update(this);
        }
        super.onMessageReceived( messageEvent );
    }
}
