/*
 * Base renderer for drawn shapes. Each draw copies the model's current start and end points and
 * path into fields, and subclasses call super.draw first, then paint from those fields. Since the
 * model is read on every call, a drag that changes the model shows on the next frame.
 */
package com.jalvomex.editor.slideshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.jalvomex.editor.slideshow.shape.ShapeModel;
import com.jalvomex.editor.slideshow.shape.ShapeRenderer;
import com.jalvomex.editor.slideshow.pen.ShapeBounds;

public class BaseShape implements ShapeRenderer {
    /** The shape model */

    protected ShapeModel model = null;

    protected ShapeBounds info;

    protected float startX = 0;
    protected float startY = 0;
    protected float endX = 0;
    protected float endY = 0;
    /** The path here is only used to record the track in curve */
    Path path;

    BaseShape(ShapeModel model) {
        // Java assertions are off by default on Android, so a null model is not caught here and
        // only fails at the first draw.
        assert(model != null);
        this.model = model;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // getEditor must return non-null bounds, since the next lines read them.
        info = model.getEditor();
        path = model.getPath();
        startX = info.startX;
        startY = info.startY;
        endX = info.endX;
        endY = info.endY;
    }
}
