/*
 * A BasePen that adds no effects, so strokes use exactly the size, color and style given to the
 * constructor.
 */
package com.jalvomex.editor.slideshow.pen;

import android.graphics.Paint;

import com.jalvomex.editor.slideshow.shape.ShapeEditor;

public class PlainPen extends BasePen implements ShapeEditor {

    public PlainPen(int strokeSize, int color, Paint.Style style) {
        super(strokeSize, color, style);
    }

    @Override
    public String toString() {
        // Reports the renderer, the drawn flag, the size and the style, as BlurPen does.
        return "\tplainPen: \t"
                + "shap: " + renderer + "\t"
                + "hasDraw: " + isFinished() + "\t"
                + "size: " + strokeSize + "\t"
                + "style:" + style;
    }
}
