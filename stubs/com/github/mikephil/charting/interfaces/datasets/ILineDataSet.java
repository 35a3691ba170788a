/*
 * Stand-in for MPAndroidChart (not served by Maven Central): the type of a line chart's data sets.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
