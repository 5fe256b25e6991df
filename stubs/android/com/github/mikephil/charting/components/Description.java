package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description. It is never drawn. */
public class Description {

    public void setEnabled(boolean enabled) {
    }
}
