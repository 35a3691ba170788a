/*
 * Stand-in for MPAndroidChart (not served by Maven Central): a line's entries and how the line and
 * the area below it are drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    /**
     * The library's Mode also has STEPPED and HORIZONTAL_BEZIER; this stub has only these two, and
     * the chart strokes any non-cubic set with straight segments.
     */
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private boolean drawValues = true;
    /**
     * The flags from here down to drawHorizontalHighlight are only stored, and the chart never
     * reads them. The library draws entry circles, value labels and highlight lines from them.
     */
    private boolean drawCircles = true;
    private boolean drawFilled = false;
    private boolean drawVerticalHighlight = true;
    private boolean drawHorizontalHighlight = true;
    private float cubicIntensity = 0.2f;
    private float lineWidth = 2.5f;
    private int highLightColor = Color.rgb(255, 187, 115);
    private int color = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private Drawable fillDrawable;
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public Mode getMode() { return mode; }
    public boolean isDrawFilled() { return drawFilled; }
    public float getCubicIntensity() { return cubicIntensity; }
    public float getLineWidth() { return lineWidth; }
    public int getColor() { return color; }
    public int getFillColor() { return fillColor; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public int getFillAlpha() { return fillAlpha; }

    public void setMode(Mode mode) { this.mode = mode; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { drawVerticalHighlight = enabled; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { drawHorizontalHighlight = enabled; }
    // The library keeps the intensity within 0.05..1 and the width within 0..10.
    public void setCubicIntensity(float intensity) { cubicIntensity = Math.max(0.05f, Math.min(1f, intensity)); }
    public void setLineWidth(float width) { lineWidth = Math.max(0f, Math.min(10f, width)); }
    public void setHighLightColor(int color) { highLightColor = color; }
    public void setColor(int color) { this.color = color; }
    public void setFillColor(int color) { fillColor = color; fillDrawable = null; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
}
