/*
 * An eraser stroke that smooths touch points the same way BasePen does but paints its own path
 * directly with a DST_OUT paint instead of a renderer. Calls follow the same order: beginAt resets
 * the path, dragTo adds midpoint curves for moves of at least 4 px, finishAt adds a straight line
 * to the lift point, and draw strokes the whole path onto the canvas it is given.
 */
package com.jalvomex.editor.slideshow.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.jalvomex.editor.slideshow.shape.ShapeEditor;

public class EraserPen implements ShapeEditor {
    private float lastX = 0;
    private float lastY = 0;

    private Path path = new Path();
    private Paint paint = new Paint();

    private boolean hasDrawn = false;
    /**
     * Kept only so toString can report the width.
     */
    private int strokeWidth = 0;

    public EraserPen(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        this.strokeWidth = strokeWidth;
        configurePaint();
    }

    /**
     * 设置画笔样式为橡皮擦情景
     */
    private void configurePaint() {
        // Under DST_OUT, the result is destination × (1 − source alpha), so only alpha matters.
        // Opaque black makes covered pixels fully transparent.
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND); // 形状
        // Square caps extend each end of the stroke by half the stroke width.
        paint.setStrokeCap(Paint.Cap.SQUARE); // 笔帽
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        if (null != canvas) {
            // The whole path is stroked on every call, not only the newest segment.
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void beginAt(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void dragTo(float x, float y) {
        // A move is accepted only if it covers at least 4 px on some axis; smaller jitter is
        // ignored.
        if (isMovedEnough(x, y)) {
            addSmoothSegment(x, y);
            lastX = x;
            lastY = y;
            hasDrawn = true;
        }
    }

    @Override
    public void finishAt(float x, float y) {
        // Closes the gap between the last midpoint and the lift point.
        path.lineTo(x, y);
    }

    @Override
    public boolean isFinished() {
        return hasDrawn;
    }

    private boolean isMovedEnough(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        return dx >= 4 || dy >= 4;
    }

    private void addSmoothSegment(float x, float y) {
        float middleX = (lastX + x) / 2;
        float middleY = (lastY + y) / 2;
        path.quadTo(lastX, lastY, middleX, middleY);
    }

    @Override
    public String toString() {
        return "eraser：" + " size is" + strokeWidth;
    }
}
