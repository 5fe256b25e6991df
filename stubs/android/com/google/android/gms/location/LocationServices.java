package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' LocationServices. It also plays the device's location: a run
 * reads the registered fences with getRegisteredGeofences, enters one with enterGeofence, and
 * forgets them all with clearGeofences. The fences are static, so a run should clear them first.
 */
public class LocationServices {

    public static final Api API = new Api();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    static final Map<String, PendingIntent> fences = Collections.synchronizedMap(new LinkedHashMap<String, PendingIntent>());

    /** The request ids of the registered fences, in the order they were first registered. */
    public static List<String> getRegisteredGeofences() {
        synchronized (fences) {
            return new ArrayList<>(fences.keySet());
        }
    }

    public static void clearGeofences() {
        fences.clear();
    }

    /**
     * Sends the fence's PendingIntent as on entering it. Returns false if no fence has that
     * request id or the PendingIntent was cancelled.
     */
    public static boolean enterGeofence(Context context, String requestId) {
        PendingIntent pendingIntent = fences.get(requestId);
        if (pendingIntent == null) {
            return false;
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, new String[] {requestId});
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        return true;
    }
}
