/*
 * Registers Google Play Services geofences for user places, with transitions sent to
 * GeofenceTransitionsIntentService. init stores the context once and connects a client whose own
 * callback gathers every enabled place's geofence and passes them to addGeofences. addGeofences
 * and addGeofence need that client to exist, so init must run first. On suspension the controller
 * reconnects with a client that uses this class's own callbacks, whose onConnected does nothing.
 */
package com.sellalio.sellalio;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.sellalio.sellalio.user.UserPlaceManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Eases creation and handling of geofences. On first connection, the geofences of all
 * enabled user places are registered.
 */
public class GeofenceController implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener
{
  /**
   * Created on the first getInstance call and shared afterwards.
   */
  private static GeofenceController instance;

  /**
   * Replaced each time connect or connectWithCallback runs.
   */
  private GoogleApiClient googleApiClient;
  private Context context;

  public void init(Context context)
  {
    // Only the first call has an effect; later calls, even with another context, leave the stored
    // context and client as they are.
    if (this.context == null)
    {
      this.context = context;
      // The anonymous callback, not this class, receives onConnected here, and no
      // connection-failed listener is added to this client.
      connectWithCallback(new GoogleApiClient.ConnectionCallbacks()
      {
        @Override
        public void onConnected(@Nullable Bundle bundle)
        {
          // Register the geofences of all enabled places once connected.
          ArrayList<Geofence> geofences = new ArrayList<>();

          for (UserPlaceTrigger place : UserPlaceManager.getInstance().getRecords())
          {
            if (place.isEnabled())
            {
              geofences.add(place.getGeofence());
            }
          }

          addGeofences(geofences);
        }

        @Override
        public void onConnectionSuspended(int i) { }
      });
    }
  }

  public static GeofenceController getInstance()
  {
    if (instance == null)
    {
      instance = new GeofenceController();
    }

    return instance;
  }

  public void addGeofences(List<Geofence> geofences)
  {
    // An empty list registers nothing and returns at once.
    if (geofences.size() == 0)
      return;

    GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        .addGeofences(geofences).build();

    Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
    // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so all
    // geofences report to one service intent.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // Without fine location permission, the request is dropped silently after it has been built.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED)
      return;

    PendingResult<Status> res = LocationServices.GeofencingApi.addGeofences(googleApiClient,
        geofencingRequest, pendingIntent);
    // Only failures are logged, with message and status code; success has no effect here.
    res.setResultCallback(new ResultCallback<Status>()
    {
      @Override
      public void onResult(@NonNull Status status)
      {
        if (!status.isSuccess())
        {
          Log.e("Geofences", "Registering geofence failed: " + status.getStatusMessage() + " : " +
              status.getStatusCode());
        }
      }
    });
  }

  public void addGeofence(Geofence geofence)
  {
    ArrayList<Geofence> fences = new ArrayList<Geofence>();
    fences.add(geofence);
    addGeofences(fences);
  }

  private void connect()
  {
    googleApiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    googleApiClient.connect();
  }

  private void connectWithCallback(GoogleApiClient.ConnectionCallbacks callback)
  {
    googleApiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(callback)
        .build();
    googleApiClient.connect();
  }

  /*######################### Location Listeners ################################################*/
  @Override
  public void onConnected(@Nullable Bundle bundle)
  {
  }

  /**
   * The new client has this class as its callback, so the places' geofences are not registered
   * again after this reconnection.
   */
  @Override
  public void onConnectionSuspended(int i)
  {
    connect();
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
  {
    // A connection to Google APIs could not be established; log the error.
    Log.w("Geofences", connectionResult.getErrorMessage());
  }
}
