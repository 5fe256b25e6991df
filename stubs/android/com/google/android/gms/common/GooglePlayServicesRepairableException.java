package com.google.android.gms.common;

/** Stand-in for Google Play services' GooglePlayServicesRepairableException. Never thrown here. */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
