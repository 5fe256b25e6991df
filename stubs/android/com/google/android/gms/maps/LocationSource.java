package com.google.android.gms.maps;

import android.location.Location;

/** Stand-in for Google Maps' LocationSource: a provider of the device position to a map. */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
