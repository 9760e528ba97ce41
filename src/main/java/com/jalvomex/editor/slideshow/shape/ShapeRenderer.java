package com.jalvomex.editor.slideshow.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a shape with the caller's paint. Implementations read geometry from their ShapeModel.
 */
public interface ShapeRenderer {

    /**
     * Draw the shape
     *
     * @param canvas which carries drawing commands
     * @param paint style for drawing
     */
    void draw(Canvas canvas, Paint paint);
}
