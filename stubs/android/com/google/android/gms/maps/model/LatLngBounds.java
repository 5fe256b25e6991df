package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' LatLngBounds: the box between two corners. */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds(" + southwest + ", " + northeast + ")";
    }
}
