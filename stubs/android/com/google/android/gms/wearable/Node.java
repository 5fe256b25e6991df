package com.google.android.gms.wearable;

/** Stand-in for Google Play services' wearable Node: a connected watch, known by its id. */
public class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
