// Stand-in for MPAndroidChart 2.x's LineChart: draws its data set as a polyline within the y range and visible x range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

/**
 * The left axis range maps to the height and the visible x range to the width; a drag moves the
 * visible range along x. There is no scaling, and no axes, grid or legend are drawn.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private boolean touchEnabled = true, dragEnabled = true, drawGridBackground = true;
    private float visibleXRange;
    private float lowestVisibleX;
    private float lastTouchX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, getResources().getDisplayMetrics()));
    }

    public void setData(LineData data) {
        this.data = data;
        lowestVisibleX = 0;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    // The chart does not scale.
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * The argument is ignored here, while in MPAndroidChart true lets two fingers scale both axes
     * at once.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The width shows maxXRange x steps (at least minXRange).
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // Here the width always shows the larger of the two ranges, while MPAndroidChart instead
        // limits zooming so that the visible range stays between them.
        visibleXRange = Math.max(minXRange, maxXRange);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging is handled here, while MPAndroidChart by default also highlights a tapped
        // value and zooms on a double tap.
        if (!touchEnabled || !dragEnabled || data == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getWidth() > 0) {
            float span = xSpan();
            float maxLowest = Math.max(0, data.getXValCount() - 1 - span);
            lowestVisibleX = Math.max(0, Math.min(maxLowest, lowestVisibleX - (event.getX() - lastTouchX) * span / getWidth()));
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }

    private float xSpan() {
        int count = data.getXValCount();
        return visibleXRange > 0 ? Math.min(visibleXRange, Math.max(1, count - 1)) : Math.max(1, count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawGridBackground) {
            canvas.drawColor(Color.rgb(240, 240, 240));
        }
        if (data != null && !data.getDataSet().getEntries().isEmpty()) {
            float dataMin = Float.MAX_VALUE, dataMax = -Float.MAX_VALUE;
            for (Entry entry : data.getDataSet().getEntries()) {
                dataMin = Math.min(dataMin, entry.getVal());
                dataMax = Math.max(dataMax, entry.getVal());
            }
            float yMin = axisLeft.getAxisMinimum(dataMin);
            float yRange = Math.max(1e-6f, axisLeft.getAxisMaximum(dataMax) - yMin);
            float span = xSpan();
            linePaint.setColor(data.getDataSet().getColor());
            linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, data.getDataSet().getLineWidth(), getResources().getDisplayMetrics()));
            Path path = new Path();
            boolean started = false;
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (Entry entry : data.getDataSet().getEntries()) {
                // One step beyond each edge, so the line runs to the border.
                if (entry.getXIndex() < lowestVisibleX - 1 || entry.getXIndex() > lowestVisibleX + span + 1) {
                    continue;
                }
                float x = (entry.getXIndex() - lowestVisibleX) * getWidth() / span;
                float y = getHeight() - (entry.getVal() - yMin) * getHeight() / yRange;
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            canvas.drawPath(path, linePaint);
            canvas.restore();
        }
        if (!description.isEmpty()) {
            canvas.drawText(description, getWidth() - 10, getHeight() - 10, textPaint);
        }
    }
}
