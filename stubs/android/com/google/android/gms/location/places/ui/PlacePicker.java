/*
 * In this stub, the place and bounds travel as plain double extras that getPlace and
 * getLatLngBounds read back, so those methods only understand intents made by resultIntent or
 * IntentBuilder.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' PlacePicker. The place and bounds travel as double extras,
 * in the picker intent (the starting bounds, if set) and in the result intent, which a run makes
 * with resultIntent.
 */
public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    private static final String EXTRA_PLACE_LAT = "place_latitude";
    private static final String EXTRA_PLACE_LNG = "place_longitude";
    private static final String EXTRA_SW_LAT = "bounds_southwest_latitude";
    private static final String EXTRA_SW_LNG = "bounds_southwest_longitude";
    private static final String EXTRA_NE_LAT = "bounds_northeast_latitude";
    private static final String EXTRA_NE_LNG = "bounds_northeast_longitude";

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_LAT)) {
            return null;
        }
        return new Place(new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LAT, 0),
                intent.getDoubleExtra(EXTRA_PLACE_LNG, 0)));
    }

    public static LatLngBounds getLatLngBounds(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_SW_LAT)) {
            return null;
        }
        return new LatLngBounds(
                new LatLng(intent.getDoubleExtra(EXTRA_SW_LAT, 0), intent.getDoubleExtra(EXTRA_SW_LNG, 0)),
                new LatLng(intent.getDoubleExtra(EXTRA_NE_LAT, 0), intent.getDoubleExtra(EXTRA_NE_LNG, 0)));
    }

    /** The intent a picker answers with, for a run to hand back as the activity result. */
    public static Intent resultIntent(LatLng place, LatLngBounds bounds) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PLACE_LAT, place.latitude);
        intent.putExtra(EXTRA_PLACE_LNG, place.longitude);
        putBounds(intent, bounds);
        return intent;
    }

    private static void putBounds(Intent intent, LatLngBounds bounds) {
        if (bounds != null) {
            intent.putExtra(EXTRA_SW_LAT, bounds.southwest.latitude);
            intent.putExtra(EXTRA_SW_LNG, bounds.southwest.longitude);
            intent.putExtra(EXTRA_NE_LAT, bounds.northeast.latitude);
            intent.putExtra(EXTRA_NE_LNG, bounds.northeast.longitude);
        }
    }

    public static class IntentBuilder {

        private LatLngBounds bounds;

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        /** An ACTION_PICK_PLACE intent, carrying the starting bounds if set. Never throws. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Play services' builder first checks that Play services are installed and usable;
            // this stub skips that check.
            Intent intent = new Intent(ACTION_PICK_PLACE);
            putBounds(intent, bounds);
            return intent;
        }
    }
}
