/*
 * Draws a dashed arch across the view and, during the day, a sun icon placed along it by
 * percentage, with the part of the arch to the left of the sun redrawn solid. onSizeChanged builds
 * the path and its PathMeasure, setPercentage turns a percentage into a point on that path, and
 * onDraw renders from the stored point. setPercentage gives a point on the curve only after the
 * view has been sized, and a resize does not move the sun until setPercentage is called again.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class SunriseSunsetCurve extends View {

    private int viewWidth, viewHeight;
    private Paint dashPaint, sunPaint, bitmapPaint;
    private Bitmap sunBitmap;
    private Path curvePath;
    /**
     * The point where the sun is centered, filled by getPosTan in setPercentage.
     */
    private float[] sunPosition = {0.0f, 0.0f};
    private int percentage = 0, sunHalfWidth, sunHalfHeight;
    private PathMeasure pathMeasure;
    /**
     * drawn is only stored and returned and does not affect drawing. isNight starts true, so no
     * sun appears until setIsNight(false).
     */
    private boolean drawn = false, isNight = true;

    private int dashColor;
    private int sunColor;
    private float dashStroke;
    private float sunStroke;
    private float dashOffFrequency;
    private float dashOnFrequency;

    public SunriseSunsetCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        sunBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sun);
        dashColor = ContextCompat.getColor(context, R.color.dashLineColor);
        sunColor = ContextCompat.getColor(context, R.color.sunColor);
        dashStroke = context.getResources().getDimension(R.dimen.sunrise_sunset_dash_stroke);
        sunStroke = context.getResources().getDimension(R.dimen.sunrise_sunset_sun_stroke);
        dashOffFrequency = context.getResources().getDimension(R.dimen.sunrise_sunset_dash_off_frequence);
        dashOnFrequency = context.getResources().getDimension(R.dimen.sunrise_sunset_dash_on_frequence);
        initPaints();
    }

    /**
     * onDraw() function executes lots of times each second so creating paints there is not performance friendly.
     * Instead, we initialize the paints here
     */
    public void initPaints() {
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(dashColor);
        dashPaint.setStrokeWidth(dashStroke);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        // DashPathEffect reads its array as drawn length and then gap, so dashOffFrequency sets
        // the dash length and dashOnFrequency the gap.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashOffFrequency, dashOnFrequency}, 0));
        dashPaint.setStyle(Paint.Style.STROKE);

        sunPaint = new Paint();
        sunPaint.setAntiAlias(true);
        sunPaint.setColor(sunColor);
        sunPaint.setStrokeWidth(sunStroke);
        sunPaint.setStrokeCap(Paint.Cap.ROUND);
        sunPaint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint();

        // The half sizes, from integer division, center the bitmap on the sun point in onDraw.
        sunHalfWidth = sunBitmap.getWidth() / 2;
        sunHalfHeight = sunBitmap.getHeight() / 2;

        curvePath = new Path();

        pathMeasure = new PathMeasure();
    }

    public boolean isDrawn() {
        return drawn;
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(curvePath, dashPaint);
        if(!isNight) {
            // The icon is drawn before clipping so it is not cut. The clip then keeps x from 0 to
            // the sun's x, so the solid redraw covers only the part of the arch already passed.
            canvas.drawBitmap(sunBitmap, sunPosition[0] - sunHalfWidth, sunPosition[1] - sunHalfHeight, bitmapPaint);
            canvas.clipRect(0, 0, sunPosition[0], viewHeight, Region.Op.INTERSECT);
            canvas.drawPath(curvePath, sunPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        curvePath.reset();
        curvePath.moveTo(0, viewHeight);
        // A quadratic curve runs from bottom-left to bottom-right, with its control point two
        // thirds of the height above the top edge, so the apex lands at one sixth of the height.
        // For h = 300: control y = -200 and apex y = 0.25*300 + 0.5*(-200) + 0.25*300 = 50.
        curvePath.quadTo(viewWidth / 2, -(viewHeight * 2 / 3), viewWidth, viewHeight);
        pathMeasure.setPath(curvePath, false);
    }

    public void setDrawn(boolean b) {
        drawn = b;
    }

    /**
     * Takes effect at the next redraw; unlike setPercentage, it does not call invalidate.
     */
    public void setIsNight(boolean b) {
        isNight = b;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
        // The position is measured along the path's length, not along x. With length 600 and
        // percentage 50, the point is 300 units along, at the apex of this symmetric curve. The
        // 100.0f divisor keeps the fraction from being truncated to 0.
        float position = pathMeasure.getLength() * (percentage / 100.0f);
        pathMeasure.getPosTan(position, sunPosition, null);
        invalidate(); //to update the view
    }
}
