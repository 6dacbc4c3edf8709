// Stand-in for MPAndroidChart's XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * No labels are drawn, so none can be clipped.
     */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
