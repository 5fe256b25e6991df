/*
 * Holds one permission name constant, separate from android.Manifest.
 */
package com.sellalio.sellalio;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE =
                "com.example.permission.MAPS_RECEIVE";
    }
}
