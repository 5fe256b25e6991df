package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's AxisBase: the common type of XAxis and YAxis, handed to formatters. */
public abstract class AxisBase {
}
