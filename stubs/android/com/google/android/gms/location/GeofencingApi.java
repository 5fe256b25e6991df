package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' GeofencingApi: keeps each fence with its PendingIntent in
 * LocationServices, replacing a fence with the same request id, and always succeeds.
 */
public class GeofencingApi {

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            LocationServices.fences.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<>(new Status(0, null));
    }
}
