/*
 * Stand-in for MPAndroidChart (not served by Maven Central): the chart's YAxis part.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
