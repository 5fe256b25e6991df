/*
 * Handles a scheduled anchor alarm broadcast, but only when the intent carries extras. In
 * phone-only mode it vibrates, may open the anchor dialog and pushes a notification. Otherwise it
 * connects a wear client and sends the anchor once the connection is up, reports the scheduled
 * trigger to the server and appends a dated record to the triggered-anchor history. The context is
 * kept in a field because the wear send runs later, from the connection callback, rather than
 * inside onReceive.
 */
package com.sellalio.sellalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.server.ServerHelper;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import java.util.Date;

public class AnchorAlarmReceiver extends BroadcastReceiver {
    private WearMessageSender wearSender;
    /**
     * Set before the asynchronous connect so sendAnchorToWear, run from the callback, still has a
     * context for the trigger counter.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            this.context = context;

            // Phone-only mode: a 500 ms vibration, plus the dialog when an activity of the app is
            // in the foreground according to StartupApplication; the notification is pushed in
            // both cases.
            if (ValueStorage.getIsSmartphoneOnly(context)) {
                Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(500);

                if (StartupApplication.isActivityActive()) {
                    Intent activityIntent = new Intent(context, RunAnchorDialog.class);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                }

                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("menu", R.id.navigation_dashboard);
                NotificationService.pushNotification(context, "Déclenchez votre ancre pour être au meilleur de vous-même !", notificationIntent);
            } else {
                // Bundle.getInt yields 0 when "anchorId" is missing, so a missing extra is handled
                // as anchor 0.
                final Integer anchorId = extras.getInt("anchorId");
                wearSender = new WearMessageSender();
                // The anchor is sent and its trigger count raised only after the client connects;
                // a suspended connection does nothing.
                wearSender.initGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        sendAnchorToWear(anchorId);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                });

                // The server is told only when the id maps to a known exercise; the local record
                // below is added either way.
                AnchorExercice anchor = AnchorExercice.getExercise(extras.getInt("anchorId"));
                if(anchor != null)
                    ServerHelper.pushAnchor(context, anchor.getId(), ServerHelper.ANCHOR_TRIGGER_SCHEDULED);

                // The history manager is keyed by the last user mail with "@" replaced by "(at)";
                // with no stored mail and no existing instance, nothing is recorded.
                if (UserTriggeredAnchorManager.getInstance() == null && ValueStorage.getLastUserMail(context) != null)
                    UserTriggeredAnchorManager.initialize(context, ValueStorage.getLastUserMail(context).replace("@", "(at)"));
                if (UserTriggeredAnchorManager.getInstance() != null) {
                    UserTriggeredAnchorManager.getInstance().addRecord(new UserTriggeredAnchor(extras.getInt("anchorId"), new Date()));
                    UserTriggeredAnchorManager.getInstance().update(context);
                }
            }
        }
    }

    /**
     * Raises the stored trigger count for the anchor first, then hands the id to the wear sender.
     */
    private void sendAnchorToWear(int anchorId) {
        ValueStorage.increaseAnchorTriggerCount(context, anchorId);
        wearSender.sendAnchor(anchorId);
    }
}
