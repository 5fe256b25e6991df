package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent: reads the triggering request ids that
 * LocationServices.enterGeofence puts in the fence's intent. An intent without them is an error
 * event, with error code 1.
 */
public class GeofencingEvent {

    static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.TRIGGERING_IDS";

    private final String[] requestIds;

    private GeofencingEvent(String[] requestIds) {
        this.requestIds = requestIds;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent == null ? null : intent.getStringArrayExtra(EXTRA_TRIGGERING_IDS));
    }

    public boolean hasError() {
        return requestIds == null;
    }

    /** 1 for an error event, -1 otherwise. */
    public int getErrorCode() {
        return hasError() ? 1 : -1;
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        if (requestIds != null) {
            for (String requestId : requestIds) {
                geofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
        return geofences;
    }
}
