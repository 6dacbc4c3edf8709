/*
 * Draws a light grey full ring, then a coloured arc that starts at the top and runs clockwise,
 * sweeping 360 times value over max. Both setters trigger a redraw.
 */
package com.dalsara.box.h3box.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the analysis image whose arc shows value out of max. setValue is the "value"
 * property that ObjectAnimator drives.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int value;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Capped at the current max; a later setMax does not re-cap the stored value.
        this.value = Math.min(value, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twentieth of the shorter side and the oval is inset by it: a 200 px
        // square gives a 10 px stroke on an oval from 10 to 190.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF2196F3);
        // -90 degrees is the top of the ring; value 25 of 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * value / max, false, paint);
    }
}
