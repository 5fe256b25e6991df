package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.List;

/** Stand-in for MPAndroidChart's IRadarDataSet: one series of a radar chart. */
public interface IRadarDataSet {

    List<RadarEntry> getEntries();

    String getLabel();

    /** Null when no formatter was set. */
    DefaultValueFormatter getValueFormatter();
}
