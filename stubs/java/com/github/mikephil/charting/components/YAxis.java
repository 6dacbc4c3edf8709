// Stand-in for MPAndroidChart's YAxis: the value range the chart maps to its height.
package com.github.mikephil.charting.components;

/**
 * Without a set minimum or maximum the chart uses the data's own.
 */
public class YAxis extends AxisBase {
    private Float axisMinimum, axisMaximum;
    private boolean startAtZero = true;

    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /**
     * No limit lines are drawn.
     */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public float getAxisMinimum(float dataMin) {
        return startAtZero ? 0f : axisMinimum != null ? axisMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        // The data maximum is returned as is, while MPAndroidChart by default adds 10% of the
        // range above it.
        return axisMaximum != null ? axisMaximum : dataMax;
    }
}
