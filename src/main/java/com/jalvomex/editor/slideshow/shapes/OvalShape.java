/*
 * Draws the ellipse fitted inside the rectangle spanned by the model's start and end points.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalvomex.editor.slideshow.shape.ShapeModel;

public class OvalShape extends BaseShape {

    /**
     * One RectF is reused on every draw, so no object is allocated per frame.
     */
    RectF bounds = new RectF();

    public OvalShape(ShapeModel model) {
        super(model);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        bounds.set(startX, startY, endX, endY);
        canvas.drawOval(bounds, paint);
    }

    @Override
    public String toString() {
        return " oval";
    }
}
