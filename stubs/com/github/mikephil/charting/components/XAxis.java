/*
 * Stand-in for MPAndroidChart (not served by Maven Central): the chart's XAxis part.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
