/*
 * Draws a 270-degree arc in the centred square of the view and turns it by the clock. The start
 * angle comes from uptime, so the speed does not depend on the frame rate.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** An endless spinning arc that shows that something loads while it is visible. */
public class ProgressWheel extends View {

    private static final float DEGREES_PER_MS = 0.36f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the square, at least 2 px, and the oval is inset by it so the
        // stroke stays inside the view.
        float stroke = Math.max(size / 12f, 2f);
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFFF4081);
        // 0.36 degrees per millisecond makes one full turn every 1000 ms.
        float start = (SystemClock.uptimeMillis() * DEGREES_PER_MS) % 360;
        canvas.drawArc(oval, start, 270, false, paint);
        // A new frame is asked for only while the view itself is visible; once it is hidden, the
        // spinning stops until something redraws it.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
