/*
 * Draws a square anchored at the start point, with side equal to the smaller of the horizontal and
 * vertical drag distances, extending toward the end point.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalvomex.editor.slideshow.shape.ShapeModel;

public class SquareShape extends BaseShape {

    public SquareShape(ShapeModel model) {
        super(model);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // The first branch covers drags where both distances share a sign, the second opposite
        // signs, so the square's far corner points toward the end point; example: start (10,10),
        // end (40,20) draws (10,10)-(20,20). A zero distance on either axis gives side zero.
        if ((endY > startY) && (endX > startX) || (endY < startY) && (endX < startX)) {
            if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                canvas.drawRect(startX, startY, startX + endY - startY, endY, paint);
            } else {
                canvas.drawRect(startX, startY, endX, startY + endX - startX, paint);
            }
        } else {
            if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                canvas.drawRect(startX, startY, startX + startY - endY, endY, paint);
            } else {
                canvas.drawRect(startX, startY, endX, startY + startX - endX, paint);
            }
        }

    }

    @Override
    public String toString() {
        return "Square";
    }
}
