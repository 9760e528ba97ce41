/*
 * Drawing-tool contract: begin, drag and finish at touch coordinates, draw onto a canvas, report
 * completion.
 */
package com.jalvomex.editor.slideshow.shape;

import android.graphics.Canvas;

public interface ShapeEditor {

    void draw(Canvas canvas);

    void beginAt(float x, float y);

    void dragTo(float x, float y);

    void finishAt(float x, float y);

    boolean isFinished();
}
