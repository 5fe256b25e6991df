package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence. Only the request id is kept: the stand-in fires a
 * fence when a run enters it by id (LocationServices.enterGeofence), so the region, expiry and
 * transition types are accepted and dropped.
 */
public class Geofence {

    public static final long NEVER_EXPIRE = -1;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    private final String requestId;

    private Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {

        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request id not set.");
            }
            return new Geofence(requestId);
        }
    }
}
