package com.jalvomex.editor.slideshow.view.guide.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** The hole that shows the highlighted view: a rounded rectangle around it. */
public class HintShape {
    public void draw(Canvas canvas, RectF area, Paint clearPaint) {
        float radius = Math.min(area.width(), area.height()) / 8f;
        canvas.drawRoundRect(area, radius, radius, clearPaint);
    }
}
