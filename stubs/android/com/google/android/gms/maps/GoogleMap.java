package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap: nothing is drawn, but the markers' positions and the
 * camera bounds are kept for a run to read. The map has no my-location layer, so a location
 * source is never activated.
 */
public class GoogleMap {

    private final List<LatLng> markerPositions = new ArrayList<>();
    private LatLngBounds cameraBounds;
    private OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        markerPositions.add(options.getPosition());
        return new Marker(options.getPosition());
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    public void clear() {
        markerPositions.clear();
    }

    public void setLocationSource(LocationSource source) {
    }

    /** The map counts as loaded: a non-null callback is called back, posted to the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onMapLoadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    /** The positions of the markers on the map, oldest first. */
    public List<LatLng> getMarkerPositions() {
        return new ArrayList<>(markerPositions);
    }

    /** The bounds of the last camera move, or null if the camera never moved. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }
}
