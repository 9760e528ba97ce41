/*
 * Draws the model's recorded freehand path as it stands at draw time; the start and end points are
 * read but not used.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalvomex.editor.slideshow.shape.ShapeModel;

public class CurveShape extends BaseShape {
    public CurveShape(ShapeModel model) {
        super(model);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawPath(path, paint);
    }

    @Override
    public String toString() {
        return "curv";
    }
}
