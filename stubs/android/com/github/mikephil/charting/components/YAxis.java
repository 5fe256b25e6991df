package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis. Nothing of it is drawn, so its settings are dropped. */
public class YAxis extends AxisBase {

    public void setAxisMinimum(float minimum) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
