/*
 * Draws the axis-aligned rectangle whose opposite corners are the model's start and end points,
 * read afresh on each draw.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalvomex.editor.slideshow.shape.ShapeModel;

public class RectangleShape extends BaseShape {

    public RectangleShape(ShapeModel model) {
        super(model);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawRect(startX, startY, endX, endY, paint);
    }

    @Override
    public String toString() {
        return "rectangle";
    }
}
