/*
 * A saved place: a name, latitude and longitude, an enabled flag, a trigger type (TRIGGER_ANCHOR
 * or TRIGGER_MIND) with the id of the object it refers to, and the time it last fired. getGeofence
 * turns it into a Play services geofence of GEOFENCE_RADIUS around the point that reports entries
 * only. Its request id is the decimal id, so an event can be matched back through
 * UserPlaceManager.getPlace.
 */
package com.sellalio.sellalio.user;

import com.google.android.gms.location.Geofence;

import java.util.Date;

public class UserPlaceTrigger {


    public static final int TRIGGER_ANCHOR = 0;
    public static final int TRIGGER_MIND = 1;

    /**
     * Radius in meters. The field is public and not final, so changing it affects every geofence
     * built afterwards.
     */
    public static float GEOFENCE_RADIUS = 50f;

    private int id;
    private String name;
    /** lat of place */
    private double placeLat;
    /** lng of place */
    private double placeLong;

    private int triggerType; //TRIGGER_ANCHOR || TRIGGER_MIND
    private String triggerObjectId;

    /**
     * Null until setLastTriggerTime is called.
     */
    private Date lastTriggerTime;

    private boolean enabled;

    /**
     * Leaves id at 0 and every other field at its default.
     */
    public UserPlaceTrigger() {
    }

    /**
     * The id is unboxed into an int, so a null id throws NullPointerException. enabled starts
     * false and lastTriggerTime starts null.
     */
    public UserPlaceTrigger(Integer id, String name, double placeLat, double placeLong, int triggerType, String triggerObjectId) {
        this.id = id;
        this.name = name;
        this.placeLat = placeLat;
        this.placeLong = placeLong;
        this.triggerType = triggerType;
        this.triggerObjectId = triggerObjectId;
    }

    public String getName() {
        return name;
    }

    public double getPlaceLat() {
        return placeLat;
    }

    public double getPlaceLong() {
        return placeLong;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public String getTriggerObjectId() {
        return triggerObjectId;
    }



    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceLat(double placeLat) {
        this.placeLat = placeLat;
    }

    public void setPlaceLong(double placeLong) {
        this.placeLong = placeLong;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTriggerObjectId(String triggerObjectId) {
        this.triggerObjectId = triggerObjectId;
    }

    public int getId() { return id; }

    public Date getLastTriggerTime() {
        return lastTriggerTime;
    }

    public void setLastTriggerTime(Date lastTriggerTime) {
        this.lastTriggerTime = lastTriggerTime;
    }


    /**
     * Built fresh on each call from the current fields, so a change of name, position or radius
     * only affects geofences built afterwards.
     */
    public Geofence getGeofence() {
        return new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(String.format("%d", getId()))

                // Set the circular region of this geofence.
                .setCircularRegion(
                        getPlaceLat(),
                        getPlaceLong(),
                        GEOFENCE_RADIUS
                )
                // The geofence never expires.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                // Set the transition types of interest. Alerts are only generated for these
                // transition. Only entry transitions are tracked.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)

                // Create the geofence.
                .build();
    }
}
