/*
 * Keeps whatever setData receives and draws it only as text. Each entry line sits 1.5 times the
 * larger text size below the one before.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's RadarChart. No radar is drawn: for each entry of the first data
 * set, one line of text gives its X axis label and, if values are drawn, its value. Rotation
 * settings are dropped. A run reads the data through getData.
 */
public class RadarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setRotationAngle(float angle) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setData(RadarData data) {
        this.data = data;
    }

    public RadarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which writes its no-data
        // text.
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        IRadarDataSet set = data.getDataSets().get(0);
        List<RadarEntry> entries = set.getEntries();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(xAxis.getTextSize());
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextSize(data.getValueTextSize());
        float lineHeight = 1.5f * Math.max(labelPaint.getTextSize(), valuePaint.getTextSize());
        float x = viewPortHandler.getOffsetLeft();
        float y = viewPortHandler.getOffsetTop();

        for (int i = 0; i < entries.size(); i++) {
            y += lineHeight;
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(i, xAxis)
                    : String.valueOf(i);
            canvas.drawText(label, x, y, labelPaint);

            if (data.isDrawValuesEnabled()) {
                float value = entries.get(i).getValue();
                DefaultValueFormatter formatter = set.getValueFormatter();
                String text = formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
                canvas.drawText(text, x + labelPaint.measureText(label + " "), y, valuePaint);
            }
        }
    }
}
