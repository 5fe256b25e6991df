package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's ViewPortHandler. RadarChart starts its text at the left and top offsets. */
public class ViewPortHandler {

    private float offsetLeft;
    private float offsetTop;

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        this.offsetLeft = offsetLeft;
        this.offsetTop = offsetTop;
    }

    public float getOffsetLeft() {
        return offsetLeft;
    }

    public float getOffsetTop() {
        return offsetTop;
    }
}
