/*
 * Keeps progress clamped to 0..max and redraws on every change. onDraw sizes a circle to the
 * smaller side and paints a dark disc, a wedge for the progress, a white ring and, when showImage
 * is false, the percent text.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress as a pie that fills clockwise from the top (0..100), with the percent
 * written in the middle unless an image shows there instead.
 */
public class ProgressPieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int max = 100;
    private boolean showImage = true;

    public ProgressPieView(Context context) {
        super(context);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** False writes the percent in the middle. */
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring is a twentieth of the circle wide and at least 1 px. A 200x100 view gives a 100
        // px circle, a stroke of 5 and the oval (55, 5, 145, 95).
        float stroke = Math.max(size / 20f, 1f);
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFFFF4081);
        // Starts at -90 degrees, the top, and sweeps clockwise: 25 of 100 sweeps 90 degrees, and
        // useCenter closes the arc into a wedge.
        canvas.drawArc(oval, -90, 360f * progress / max, true, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFFFFFFF);
        canvas.drawOval(oval, paint);
        if (!showImage) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size / 4);
            paint.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of descent plus ascent centers the text vertically.
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
