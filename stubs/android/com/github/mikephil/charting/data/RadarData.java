/*
 * Holds the series and the value text settings RadarChart reads, starting at size 10 with values
 * drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart's RadarData: the series of a radar chart and how values are written. */
public class RadarData {

    private final List<IRadarDataSet> dataSets;
    private float valueTextSize = 10f;
    private boolean drawValues = true;

    public RadarData(List<IRadarDataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<IRadarDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
