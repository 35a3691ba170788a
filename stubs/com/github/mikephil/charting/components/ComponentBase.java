/*
 * Stand-in for MPAndroidChart (not served by Maven Central): the base of the chart's parts (axes,
 * legend, description), which can be switched off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
