/*
 * Draws a circular progress ring: a faint full circle plus an opaque white arc whose sweep follows
 * percentage, which setPercentage stores before requesting a redraw.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TopViewHumidityCircle extends View {

    private Paint trackPaint, progressPaint;
    private RectF arcRect;
    private int percentage = 0;

    public TopViewHumidityCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#2FFFFFFF"));
        trackPaint.setStrokeWidth(5f);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);

        arcRect = new RectF();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#FFFFFF"));
        progressPaint.setStrokeWidth(5f);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidthHalf = this.getWidth() / 2;
        int viewHeightHalf = this.getHeight() / 2;
        // The radius is a third of the height and the ring is centered, so its diameter is two
        // thirds of the height whatever the width.
        int radius = getHeight() / 3;
        // In Android's clockwise angles measured from 3 o'clock, 270 is the top, so the arc grows
        // clockwise from 12 o'clock.
        int startAngle = 270;
        // Example: 25 gives 90 degrees, ending at 3 o'clock; 33 gives 118.8, which the int cast
        // below truncates to 118.
        double arcSweep = percentage / 100.0 * 360.0;
        canvas.drawCircle(viewWidthHalf, viewHeightHalf, radius, trackPaint);
        arcRect.set((viewWidthHalf - radius), (viewHeightHalf - radius), (viewWidthHalf + radius), (viewHeightHalf + radius));
        canvas.drawArc(arcRect, startAngle, (int) arcSweep, false, progressPaint);
    }
}
