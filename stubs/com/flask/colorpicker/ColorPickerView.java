// Stand-in for QuadFlask's colour picker (com.flask.colorpicker, not served by Maven Central):
// a colour wheel whose touched point gives the picked colour (hue by angle, saturation by radius).
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * Neither wheel type is read anywhere in this stub, which always draws rings of dots; in the
     * library, FLOWER and CIRCLE choose different wheel renderers.
     */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** The colour at (x, y): hue from the angle around the centre, saturation from the distance. */
    int colorAt(float x, float y) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        float hue = (float) ((Math.toDegrees(Math.atan2(y - cy, x - cx)) + 360) % 360);
        float saturation = Math.min(1f, (float) Math.hypot(x - cx, y - cy) / radius);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, step = Math.min(cx, cy) / density;
        for (int ring = 0; ring < density; ring++) {
            int dots = Math.max(1, ring * 6);
            for (int i = 0; i < dots; i++) {
                double angle = 2 * Math.PI * i / dots;
                float x = cx + (float) (ring * step * Math.cos(angle)), y = cy + (float) (ring * step * Math.sin(angle));
                paint.setColor(colorAt(x, y));
                canvas.drawCircle(x, y, step / 2f, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(step, step, step, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectedColor = colorAt(event.getX(), event.getY());
        invalidate();
        return true;
    }
}
