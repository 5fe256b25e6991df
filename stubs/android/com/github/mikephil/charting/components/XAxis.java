package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's XAxis: its formatter and text size are used for the labels
 * RadarChart draws. The axis line and offset are not drawn.
 */
public class XAxis extends AxisBase {

    private IAxisValueFormatter valueFormatter;
    private float textSize = 10f;

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setXOffset(float offset) {
    }
}
