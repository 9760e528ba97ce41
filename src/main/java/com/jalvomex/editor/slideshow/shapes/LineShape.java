/*
 * Draws a straight segment from the model's start point to its end point, read afresh from the
 * model on every draw call.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalvomex.editor.slideshow.shape.ShapeModel;

public class LineShape extends BaseShape {

    public LineShape(ShapeModel model) {
        super(model);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    @Override
    public String toString() {
        return " line";
    }
}
