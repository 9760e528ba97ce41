/*
 * Draws a white anti-aliased oval outline whose stroke width is fixed at construction. Alpha and
 * colour filter are forwarded to the single Paint, and the drawable always reports itself as
 * translucent.
 */
package com.jalvomex.editor.slideshow.paintviews;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A white ring of the given width inside the drawable's bounds. */
public class BorderDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public BorderDrawable(int borderWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the width keeps the whole ring
        // inside the bounds. For example, width 4 in 0..100 bounds draws the oval on 2..98.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getBounds());
        oval.inset(half, half);
        canvas.drawOval(oval, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
