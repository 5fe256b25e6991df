/*
 * Paints one solid gray arc sweeping value / max of 360 degrees (value 25 with max 100 gives 90
 * degrees); a max of zero or less paints nothing.
 */
package com.github.glomadrian.dashedcircularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for DashedCircularProgress: draws the value as an arc of value / max of a full circle,
 * clockwise from the top. No attributes are read; max starts at 100 and value at 0.
 */
public class DashedCircularProgress extends View {

    private static final float STROKE_WIDTH = 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float max = 100f;
    private float value;

    public DashedCircularProgress(Context context) {
        super(context);
    }

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (max <= 0) {
            return;
        }
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        float inset = STROKE_WIDTH / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, -90, value / max * 360, false, paint);
    }
}
