/*
 * A fixed-size view that records each touch gesture as a ShapeEditor stroke. A down creates a pen
 * or eraser, moves extend it, and an up or cancel appends it to the stroke list and empties the
 * redo list. After every change the finished strokes are replayed into an offscreen bitmap. onDraw
 * layers the background colour, the background image, that bitmap and the stroke in progress. Undo
 * and redo move strokes between two lists, the callback hears each gesture's start and end, and
 * getSnapShoot renders the same layers into a new bitmap.
 */
package com.jalvomex.editor.slideshow.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.editor.slideshow.pen.EraserPen;
import com.jalvomex.editor.slideshow.pen.PlainPen;
import com.jalvomex.editor.slideshow.shape.ShapeCallback;
import com.jalvomex.editor.slideshow.shape.ShapeEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing canvas of the draw screens: a background colour and image under the user's strokes
 * (pen, or eraser that clears strokes), with undo/redo and a snapshot of the whole picture.
 */
public class PaintPad extends View {

    public static final int PAINTER_PEN = 1;
    public static final int PAINTER_ERASER = 2;

    /**
     * At least 1 each, since a bitmap can't be created with a zero size. onMeasure reports exactly
     * these values.
     */
    private final int width;
    private final int height;
    /**
     * Holds only finished strokes. Because it is separate from the background, whatever an eraser
     * stroke clears here still shows the background colour and image underneath.
     */
    private final Bitmap strokesBitmap;
    private final Canvas strokesCanvas;
    /**
     * Kept in drawing order. undone works as a stack whose last element is the first one redo
     * brings back.
     */
    private final List<ShapeEditor> strokes = new ArrayList<>();
    private final List<ShapeEditor> undone = new ArrayList<>();
    /**
     * The stroke in progress, null between gestures. It is drawn straight onto the view's canvas
     * and reaches strokesBitmap only after it is finished.
     */
    private ShapeEditor drawing;
    private ShapeCallback callBack;
    private Bitmap backgroundImage;
    private int backgroundColor = Color.WHITE;
    private int painterType = PAINTER_PEN;
    private int penColor = Color.BLACK;
    /**
     * Pen and eraser settings are read only when a gesture begins, so a change during a stroke
     * affects the next stroke.
     */
    private int penSize = 5;
    private int eraserSize = 20;

    public PaintPad(Context context, int width, int height) {
        super(context);
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        strokesBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        strokesCanvas = new Canvas(strokesBitmap);
    }

    public void setCallBack(ShapeCallback callBack) {
        this.callBack = callBack;
    }

    public void setBackGroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getBackGroundColor() {
        return backgroundColor;
    }

    /** The image drawn over the background colour, scaled to w × h (a copy is kept). */
    public void setBackgroundImage(Bitmap image, int w, int h) {
        // The image is scaled to w × h and then copied. drawPicture still stretches it to width ×
        // height, whatever w and h were.
        backgroundImage = image == null ? null : Bitmap.createScaledBitmap(image, w, h, true).copy(Bitmap.Config.ARGB_8888, false);
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenSize(int size) {
        penSize = size;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }

    /** 1 pen, 2 eraser. */
    public void setCurrentPainterType(int type) {
        painterType = type;
    }

    public int getCurrentPainter() {
        return painterType;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // For example, strokes [A, B, C] become [A, B] with undone [C], and redo restores C to
            // the end.
            undone.add(strokes.remove(strokes.size() - 1));
            redrawStrokes();
        }
    }

    public void redo() {
        if (canRedo()) {
            strokes.add(undone.remove(undone.size() - 1));
            redrawStrokes();
        }
    }

    /** Clears the strokes; with clearHistory the undone ones can't come back either. */
    public void clearCanvas(boolean clearHistory) {
        // With clearHistory false, earlier undone strokes can still be redone, but the cleared
        // strokes are not moved to undone and cannot come back.
        strokes.clear();
        if (clearHistory) {
            undone.clear();
        }
        redrawStrokes();
    }

    /** Drops the background image. */
    public void resetCanvas() {
        backgroundImage = null;
        invalidate();
    }

    /** The picture as it shows: background colour, background image and strokes. */
    public Bitmap getSnapShoot() {
        // Always width × height, whatever the on-screen size. Passing null leaves out any stroke
        // still being drawn.
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(snapshot), null);
        return snapshot;
    }

    /** Background, then the strokes (with the one in progress on their layer). */
    private void drawPicture(Canvas canvas, ShapeEditor current) {
        canvas.drawColor(backgroundColor);
        Rect dst = new Rect(0, 0, width, height);
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, null, dst, null);
        }
        // Strokes are composited in their own layer, so eraser effects act only on stroke pixels.
        // Restoring then lays the result over the background.
        canvas.saveLayer(0, 0, width, height, (Paint) null);
        canvas.drawBitmap(strokesBitmap, null, dst, null);
        if (current != null) {
            current.draw(canvas);
        }
        canvas.restore();
    }

    private void redrawStrokes() {
        // Wipes the whole bitmap and replays every stroke, so the cost grows with the number of
        // strokes.
        strokesBitmap.eraseColor(Color.TRANSPARENT);
        for (ShapeEditor stroke : strokes) {
            stroke.draw(strokesCanvas);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is always its constructed size.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas, drawing);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getX and getY read the first pointer. Secondary pointer downs and ups fall through to
        // default and are ignored.
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawing = painterType == PAINTER_ERASER ? new EraserPen(eraserSize)
                        : new PlainPen(penSize, penColor, Paint.Style.STROKE);
                drawing.beginAt(x, y);
                if (callBack != null) {
                    callBack.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing != null) {
                    drawing.dragTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing != null) {
                    drawing.finishAt(x, y);
                    strokes.add(drawing);
                    // A new stroke drops the redo history, the same way any edit after an undo
                    // does.
                    undone.clear();
                    drawing = null;
                    redrawStrokes();
                    if (callBack != null) {
                        callBack.onEnd();
                    }
                }
                break;
            default:
                break;
        }
        // Redraws on every event so the stroke in progress follows the finger. Returning true
        // keeps the whole gesture coming to this view.
        invalidate();
        return true;
    }
}
