package com.google.android.gms.wearable;

/** Stand-in for Google Play services' MessageEvent: a message received from a watch. */
public interface MessageEvent {

    String getPath();

    byte[] getData();
}
