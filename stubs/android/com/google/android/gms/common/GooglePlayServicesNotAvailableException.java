package com.google.android.gms.common;

/** Stand-in for Google Play services' GooglePlayServicesNotAvailableException. Never thrown here. */
public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
