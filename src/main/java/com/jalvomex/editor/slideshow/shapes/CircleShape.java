/*
 * Draws a circle whose diameter is the segment from the start point to the end point.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalvomex.editor.slideshow.shape.ShapeModel;

public class CircleShape extends BaseShape {


    public CircleShape(ShapeModel model) {
        super(model);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Null canvas or paint returns before the model is read.
        if (canvas == null || paint == null) {
            return;
        }
        super.draw(canvas, paint);

        // Example: start (0,0) and end (6,8) give center (3,4) and radius sqrt(36+64)/2 = 5.
        canvas.drawCircle((startX + endX) / 2, (startY + endY) / 2,
                (float) Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2)) / 2,
                paint);
    }

    @Override
    public String toString() {
        return " circle";
    }
}
