/*
 * Draws a five-pointed star that fills the box from the start point to the end point. Width and
 * height scale separately, so an uneven drag stretches the star.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.jalvomex.editor.slideshow.shape.ShapeModel;

public class StarShape extends BaseShape {

    public StarShape(ShapeModel model) {
        super(model);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        float sideLengthX = (endX - startX);
        float sideLengthY = (endY - startY);
        // A new local Path hides the inherited path field, so the model's path is ignored here.
        Path path = new Path();
        // The ten vertices alternate outer points and inner corners as fractions of the box. For
        // box (0,0)-(100,100): top (50,0), side points (100,36.3) and (0,36.3), bottom points
        // (86.327,100) and (13.67,100).
        path.moveTo((startX + sideLengthX / 2), startY);
        path.lineTo(startX + sideLengthX * 0.61803f, (startY + sideLengthY * 0.363f));
        path.lineTo(endX, (startY + sideLengthY * 0.363f));
        path.lineTo(startX + sideLengthX * 0.691f, (startY + sideLengthY * 0.58778f));
        path.lineTo(startX + sideLengthX * 0.86327f, endY);
        path.lineTo(startX + sideLengthX / 2, startY + sideLengthY * 0.736f);
        path.lineTo(startX + sideLengthX * 0.1367f, endY);
        path.lineTo(startX + sideLengthX * 0.309f, (startY + sideLengthY * 0.58778f));
        path.lineTo(startX, (startY + sideLengthY * 0.363f));
        path.lineTo(startX + sideLengthX * 0.38197f, (sideLengthY * 0.363f + startY));
        // Returns to the top point before close, so the outline ends where it started.
        path.lineTo(sideLengthX / 2 + startX, startY);
        path.close();
        canvas.drawPath(path,paint);
    }
}
