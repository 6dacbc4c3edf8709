// Stand-in for MPAndroidChart's ComponentBase: a chart part that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /**
     * The chart draws neither axes nor legend, so there is nothing to switch on or off.
     */
    public void setEnabled(boolean enabled) {
    }
}
