/*
 * Handles geofence transitions delivered by the PendingIntent that GeofenceController registers.
 * Each triggering geofence's request id is parsed as a place id. The place gets a trigger time and
 * then acts on its trigger type. An anchor place either pushes a phone notification
 * (smartphone-only mode) or, in the other mode, reports the anchor to the server, records and
 * saves a triggered anchor, and sends it to the watch once a wear client connects. A mind place
 * pushes a notification that opens MindfulnessActivity with the exercise and place.
 */
package com.sellalio.sellalio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.server.ServerHelper;
import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;
import com.sellalio.sellalio.user.UserTriggeredAnchor;
import com.sellalio.sellalio.user.UserTriggeredAnchorManager;

import java.util.Date;

public class GeofenceTransitionsIntentService extends IntentService
{
  /**
   * One sender per service instance; triggerPlace initializes its client and the connection
   * callback uses it to send.
   */
  private final WearMessageSender wearSender = new WearMessageSender();

  public GeofenceTransitionsIntentService()
  {
    super("Geofences");
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent)
  {
    GeofencingEvent event = GeofencingEvent.fromIntent(intent);

    // An error event is logged with its code and none of its geofences are handled.
    if (event.hasError())
      Log.e("Geofences", "GeofencingEvent Error: " + event.getErrorCode());
    else
      for (Geofence geofence : event.getTriggeringGeofences())
        triggerPlace(geofence.getRequestId());
  }

  private void triggerPlace(String geofenceRequestId)
  {
    // Initialize the place manager for the last logged in user if needed.
    if (UserPlaceManager.getInstance() == null &&
        ValueStorage.getLastUserMail(this) != null)
    {
      UserPlaceManager.initialize(this, ValueStorage.getLastUserMail(this)
          .replace("@", "(at)"));
    }

    // The request id must be the place id in decimal, or parseInt throws.
    UserPlaceTrigger place = UserPlaceManager.getInstance().getPlace(
        Integer.parseInt(geofenceRequestId));
    place.setLastTriggerTime(new Date());

    // TRIGGER_ANCHOR treats the trigger object id as an anchor id, TRIGGER_MIND as an exercise id.
    if (place.getTriggerType() == UserPlaceTrigger.TRIGGER_ANCHOR)
    {
      // Smartphone-only mode only shows a notification that opens the dashboard; nothing is sent
      // to the server or recorded.
      if (ValueStorage.getIsSmartphoneOnly(this))
      {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("menu", R.id.navigation_dashboard);
        NotificationService.pushNotification(this,
            "Déclenchez votre ancre pour être au meilleur de vous-même !",
            notificationIntent);
      }
      else
      {
        // For anchor places, the trigger object id holds the anchor id as a decimal string.
        final int anchorId = Integer.parseInt(place.getTriggerObjectId());
        AnchorExercice whatToSend = AnchorExercice.getExercise(anchorId);

        if (whatToSend != null)
        {
          ServerHelper.pushAnchor(this, whatToSend.getId(), ServerHelper.ANCHOR_TRIGGER_GEOLOCALISED);
          // Sending to the watch waits for the wear client to connect, while the server push above
          // and the record below happen at once.
          wearSender.initGoogleApiClient(this, new GoogleApiClient.ConnectionCallbacks()
          {
            @Override
            public void onConnected(@Nullable Bundle bundle)
            {
              sendAnchorToWear(anchorId);
            }

            @Override
            public void onConnectionSuspended(int i)
            {
            }
          });
          UserTriggeredAnchorManager.getInstance().addRecord(
              new UserTriggeredAnchor(anchorId, new Date(),
                  place.getId()));
          UserTriggeredAnchorManager.getInstance().update(this);
        }
      }
    }
    else if (place.getTriggerType() == UserPlaceTrigger.TRIGGER_MIND)
    {
      // Here the trigger object id is passed on unparsed as the exercise id, together with the
      // trigger kind and the place id.
      Intent notificationIntent = new Intent(this, MindfulnessActivity.class);
      notificationIntent.putExtra("exerciseId", place.getTriggerObjectId());
      notificationIntent.putExtra("trigger", ServerHelper.ANCHOR_TRIGGER_GEOLOCALISED);
      notificationIntent.putExtra("placeId", place.getId());

      NotificationService.pushNotification(this,
          "Rappel d'exercice ! Appuyez pour commencer ...",
          notificationIntent);
    }
  }

  private void sendAnchorToWear(int anchorId)
  {
    // Counts the trigger before sending, so the count rises even if the send has no effect.
    ValueStorage.increaseAnchorTriggerCount(this, anchorId);
    wearSender.sendAnchor(anchorId);
  }
}
