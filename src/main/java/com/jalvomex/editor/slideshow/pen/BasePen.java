/*
 * An abstract freehand pen that turns touch points into a smoothed Path and hands painting to a
 * ShapeRenderer, by default a CurveShape built on this pen. The expected order is beginAt, then
 * dragTo repeatedly, then finishAt; draw can run at any point. beginAt resets the path, and
 * touchState holds the stroke's start and, once draw runs, the last accepted point. Subclasses
 * adjust the paint after the super constructor has created it.
 */
package com.jalvomex.editor.slideshow.pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.jalvomex.editor.slideshow.shape.ShapeEditor;
import com.jalvomex.editor.slideshow.shape.ShapeModel;
import com.jalvomex.editor.slideshow.shape.ShapeRenderer;
import com.jalvomex.editor.slideshow.shapes.CurveShape;

public abstract class BasePen implements ShapeModel, ShapeEditor {
    private float lastX = 0;
    private float lastY = 0;

    private Path path = null;
    protected Paint paint = null;

    /**
     * Becomes true after the first drag that moves far enough; beginAt does not clear it.
     */
    private boolean hasDrawn = false;
    protected int strokeSize;

    /** 用于记录起笔到落笔之间触摸状态，把状态保存在此处 */
    protected ShapeBounds touchState = null;

    /** 画笔具体形态，渲染器 */
    protected ShapeRenderer renderer = null;
    protected Paint.Style style;

    protected BasePen(int strokeSize, int color, Paint.Style style) {
        initPaint(strokeSize, color, style);
        touchState = new ShapeBounds();
        // The renderer is given this pen, and setRenderer can replace it.
        renderer = new CurveShape(this);
        path = new Path();
    }

    private void recordTouch(float x, float y) {
        this.touchState.startX = x;
        this.touchState.startY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        if (null != canvas) {
            // The end point is the last accepted drag point, not the finishAt point.
            touchState.endX = lastX;
            touchState.endY = lastY;
            renderer.draw(canvas, paint);
        }
    }

    @Override
    public void beginAt(float x, float y) {
        recordTouch(x, y);
        // Clearing the path here means each stroke starts empty.
        path.reset();
        path.moveTo(x, y);
        setLastPoint(x, y);
    }

    @Override
    public void dragTo(float x, float y) {
        // A move is dropped unless it covers at least 4 px on some axis. From (10,10), a move to
        // (12,13) is ignored, but a move to (15,11) is accepted.
        if (isMovedEnough(x, y)) {
            addSmoothSegment(x, y);
            setLastPoint(x, y);
            hasDrawn = true;
        }
    }

    @Override
    public void finishAt(float x, float y) {
        // Joins the last midpoint to the exact lift point, since smoothing stops each segment
        // halfway.
        path.lineTo(x, y);
    }

    @Override
    public boolean isFinished() {
        return hasDrawn;
    }

    private void setLastPoint(float x, float y) {
        lastX = x;
        lastY = y;
    }

    private boolean isMovedEnough(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        return dx >= 4 || dy >= 4;
    }

    /**
     * The previous point is the control point and the midpoint is the end point. From (0,0) to
     * (10,20), the segment ends at (5,10), so consecutive curves meet smoothly at midpoints.
     */
    private void addSmoothSegment(float x, float y) {
        float middleX = (lastX + x) / 2;
        float middleY = (lastY + y) / 2;
        path.quadTo(lastX, lastY, middleX, middleY);
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public ShapeBounds getEditor() {
        return touchState;
    }

    @Override
    public void setRenderer(ShapeRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * 初始化绘画者的画笔，主要是设置属性
     *
     * @param size
     *            画笔的大小
     * @param color
     *            画笔的颜色
     * @param style
     *            画笔的风格
     */
    protected void initPaint(int size, int color, Paint.Style style) {
        // Each call creates a new Paint, so any effect a subclass added earlier, such as BlurPen's
        // mask filter, is lost if this is called again.
        paint = new Paint();
        paint.setStrokeWidth(size);
        paint.setColor(color);
        strokeSize = size;
        this.style = style;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(style);
        paint.setStrokeJoin(Paint.Join.ROUND);// 外边缘的形状
        paint.setStrokeCap(Paint.Cap.ROUND);// Cap实际上是你写字的笔的笔帽，Paint.Cap.ROUND表示圆形
    }

}
