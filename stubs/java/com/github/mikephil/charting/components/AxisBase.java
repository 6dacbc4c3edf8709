// Stand-in for MPAndroidChart's AxisBase: the axis options the app sets.
package com.github.mikephil.charting.components;

/**
 * This chart draws only the data line, so the axis line, labels and grid it is told to hide are
 * never drawn anyway.
 */
public abstract class AxisBase extends ComponentBase {

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
