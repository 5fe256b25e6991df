package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Legend. It is never drawn. */
public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
