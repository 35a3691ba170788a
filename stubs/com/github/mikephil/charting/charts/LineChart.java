/*
 * Stand-in for MPAndroidChart's LineChart (not served by Maven Central). It draws each data set's
 * line through its entries (straight or cubic) and, when the set is filled, the area below it,
 * over the view less its viewport offsets. X spans the entries; Y spans them with 10% room above
 * and below, as the library's axes do. No touch handling, axes, legend or value labels are drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private String noDataText = "No chart data available.";
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    /**
     * These flags are only stored and nothing reads them; the library uses them for dragging,
     * double-tap zoom, scaling and pinch zoom.
     */
    private boolean dragEnabled = true, doubleTapToZoom = true, scaleEnabled = true, pinchZoom = false;
    private boolean drawGridBackground = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public void setDescription(Description description) { this.description = description; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** As the library: 50dp unless the spec says otherwise, and never below the minimum size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = offsetLeft, top = offsetTop;
        float right = getWidth() - offsetRight, bottom = getHeight() - offsetBottom;
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : ((LineDataSet) set).getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) return;
        float yRoom = (yMax - yMin) * 0.1f;
        yMin -= yRoom;
        yMax += yRoom;
        float xScale = xMax > xMin ? (right - left) / (xMax - xMin) : 0;
        float yScale = yMax > yMin ? (bottom - top) / (yMax - yMin) : 0;

        for (ILineDataSet item : data.getDataSets()) {
            LineDataSet set = (LineDataSet) item;
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            float[] px = new float[entries.size()];
            float[] py = new float[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                px[i] = left + (entries.get(i).getX() - xMin) * xScale;
                py[i] = bottom - (entries.get(i).getY() - yMin) * yScale;
            }
            Path line = linePath(set, px, py);

            if (set.isDrawFilled()) {
                Path fill = new Path(line);
                fill.lineTo(px[px.length - 1], bottom);
                fill.lineTo(px[0], bottom);
                fill.close();
                if (set.getFillDrawable() != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    set.getFillDrawable().setBounds((int) left, (int) top, (int) right, (int) bottom);
                    set.getFillDrawable().draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getFillColor());
                    paint.setAlpha(set.getFillAlpha());
                    canvas.drawPath(fill, paint);
                }
            }

            // Only the line is stroked here. The library also draws a circle at each entry when
            // the set's drawCircles is on, which is its default.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(line, paint);
        }
    }

    /** The library's cubic: each control point leans along the neighbouring points by the intensity. */
    private static Path linePath(LineDataSet set, float[] x, float[] y) {
        Path path = new Path();
        path.moveTo(x[0], y[0]);
        float k = set.getCubicIntensity();
        int n = x.length;
        for (int j = 1; j < n; j++) {
            if (set.getMode() != LineDataSet.Mode.CUBIC_BEZIER) {
                path.lineTo(x[j], y[j]);
                continue;
            }
            int pp = Math.max(j - 2, 0), p = j - 1, nx = Math.min(j + 1, n - 1);
            path.cubicTo(x[p] + (x[j] - x[pp]) * k, y[p] + (y[j] - y[pp]) * k,
                    x[j] - (x[nx] - x[p]) * k, y[j] - (y[nx] - y[p]) * k, x[j], y[j]);
        }
        return path;
    }
}
