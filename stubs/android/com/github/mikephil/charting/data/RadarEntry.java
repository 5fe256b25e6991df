package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's RadarEntry: one value of a radar series. */
public class RadarEntry {

    private final float value;

    public RadarEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
