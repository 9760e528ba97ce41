package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The layer over the video preview where the items of an editor screen (stickers, texts,
 * drawings, effects, GIFs) are placed: it draws the frame of the edited item (or of all), and a
 * finger moves the item, or turns and scales it from the handle at its bottom-right corner; the
 * drag point at its top-left corner makes the next drag record a motion path. Every change is
 * told to the cell change listener, then to the item's matrix listener; a touch on an item tells
 * the select listener.
 */
public class FreePuzzleView extends View {

    /**
     * What a finger does to the edited item: each step of a move (mode 1) or turn-and-scale
     * (mode 3: the scale since the gesture began, the item's whole turn), its end, the start and
     * end of a recording drag, the drag point turned on or off, touches and a tap (with its
     * point). Each method is optional.
     */
    public interface CellChangeListener {
        default void onCellChanged(int mode, Matrix matrix, float translateDx, float translateDy, float scaleX,
                                   float scaleY, float rotateDegrees, float[] values, float centerX, float centerY,
                                   float rotationChange, double cosDegree, float zoomRatio, boolean isFinish) {
        }

        default void onCellChangeEnd(int mode, Matrix matrix, float translateDx, float translateDy, float scale,
                                     float centerX, float centerY, boolean outside, boolean isFinish) {
        }

        default void onMoveDrag(boolean start) {
        }

        default void onCellTouchDown() {
        }

        default void onCellTouchUp() {
        }

        default void onCellClick(float x, float y) {
        }

        default void onDragSelectChanged(boolean selected) {
        }
    }

    public interface CellSelectListener {
        void onCellSelected(PuzzleToken token);

        default void onMatrixChanged(float[] values, Matrix matrix) {
        }
    }

    public static final int MODE_MOVE = 1;
    public static final int MODE_ROTATE_SCALE = 3;

    /** The centre of the view, where new items are put. */
    public static float centerTmpX;
    public static float centerTmpY;

    public float centerX;
    public float centerY;
    /** The turn (degrees) and the handle distance of the last turn-and-scale. */
    public float rotateAngle;
    public float curRotation;
    public float radius;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dragPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** On while the next drag records a motion path: the drag point at the frame's top-left corner turns it on and off. */
    private boolean dragSelect;
    private TokenList tokenList = new TokenList("");
    private CellChangeListener cellChangeListener;
    private CellSelectListener cellSelectListener;
    private boolean drawCurrent = true;
    private boolean drawAll;
    private boolean resetLayout = true;
    private int mode = -1;
    private float lastX;
    private float lastY;
    private float handleRadius;
    private final float touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public FreePuzzleView(Context context) {
        this(context, null);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = 4 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFFFFFF);
        handlePaint.setColor(0xFFFF4081);
    }

    public TokenList getTokenList() {
        return tokenList;
    }

    /** Starts an empty list of items under the given name. */
    public void setTokenList(String name) {
        tokenList = new TokenList(name);
        invalidate();
    }

    /** Adds an item of the border's size {left, top, width, height}, centred on the view. */
    public PuzzleToken addToken(String kind, int[] border, int type) {
        PuzzleToken token = new PuzzleToken(type, border != null && border.length > 2 ? border[2] : 0,
                border != null && border.length > 3 ? border[3] : 0);
        tokenList.add(token);
        token.setCenter(centerX, centerY);
        invalidate();
        return token;
    }

    /** Adds an item (a text with its effect mode) centred at x, y; 0, 0 centres it on the view. */
    public PuzzleToken addToken(String text, int[] border, int type, int effectMode, float x, float y) {
        PuzzleToken token = addToken(text, border, type);
        if (x != 0 || y != 0) {
            token.setCenter(x, y);
        }
        return token;
    }

    /** The edited item's size. */
    public void setBorder(int[] border) {
        PuzzleToken token = tokenList.getCurrentToken();
        if (token != null) {
            token.setBorder(border);
            invalidate();
        }
    }

    /** Whether the edited item's frame is drawn. */
    public void setIsDrawShow(boolean show) {
        drawCurrent = show;
        invalidate();
    }

    /** Whether the frames of all items are drawn. */
    public void setIsDrawShowAll(boolean show) {
        drawAll = show;
        invalidate();
    }

    /** Whether the items are put back at the centre when the view changes size. */
    public void setResetLayout(boolean reset) {
        resetLayout = reset;
    }

    /** Moves the edited item's centre to x, y. */
    public void moveTokenTo(float x, float y) {
        PuzzleToken token = tokenList.getCurrentToken();
        if (token != null) {
            token.setCenter(x, y);
            invalidate();
        }
    }

    /** Scales the edited item by sx, sy and turns it by degrees, about its centre. */
    public void scaleToken(float sx, float sy, float degrees) {
        PuzzleToken token = tokenList.getCurrentToken();
        if (token != null) {
            PointF c = token.getCenter();
            token.getMatrix().postScale(sx, sy, c.x, c.y);
            token.getMatrix().postRotate(degrees, c.x, c.y);
            token.rotation += degrees;
            token.notifyMatrix();
            invalidate();
        }
    }

    public float getTokenRotation(PuzzleToken token) {
        return token == null ? 0 : token.rotation;
    }

    public float getTokenInitRotation(PuzzleToken token) {
        return token == null ? 0 : token.initRotation;
    }

    /** Ends the current drag and its recording: the next touch starts a new one. */
    public void finishDrag() {
        mode = -1;
        dragSelect = false;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /** Drops every item and listener. */
    public void release() {
        tokenList = new TokenList(tokenList.getName());
        cellChangeListener = null;
        cellSelectListener = null;
        invalidate();
    }

    public void setCellChangeListener(CellChangeListener listener) {
        this.cellChangeListener = listener;
    }

    public void setCellSelectListener(CellSelectListener listener) {
        this.cellSelectListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        centerTmpX = centerX;
        centerTmpY = centerY;
        if (resetLayout && oldw > 0) {
            for (PuzzleToken t : tokenList.getTokens()) {
                t.setCenter(centerX, centerY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PuzzleToken current = tokenList.getCurrentToken();
        for (PuzzleToken t : tokenList.getTokens()) {
            if ((drawAll || (drawCurrent && t == current)) && t.isBorderVisible()) {
                float[] c = t.getCorners();
                for (int i = 0; i < 8; i += 2) {
                    canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
                }
                if (t == current && t.isEditable()) {
                    canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
                    dragPointPaint.setColor(dragSelect ? 0xFFFFEB3B : 0xFF40C4FF);
                    canvas.drawCircle(c[0], c[1], handleRadius, dragPointPaint);
                }
            }
        }
    }

    /** True when the point is on the frame's corner i (0 top-left, 4 bottom-right). */
    private boolean onCorner(PuzzleToken t, int i, float x, float y) {
        float[] c = t.getCorners();
        return Math.hypot(x - c[i], y - c[i + 1]) <= handleRadius * 1.5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        PuzzleToken token = tokenList.getCurrentToken();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = -1;
                if (token != null && token.isEditable() && onCorner(token, 4, x, y)) {
                    mode = MODE_ROTATE_SCALE;
                } else if (token != null && token.isEditable() && onCorner(token, 0, x, y)) {
                    dragSelect = !dragSelect;
                    if (cellChangeListener != null) {
                        cellChangeListener.onDragSelectChanged(dragSelect);
                    }
                    invalidate();
                    return true;
                } else {
                    PuzzleToken hit = null;
                    for (int i = tokenList.getTokens().size() - 1; i >= 0 && hit == null; i--) {
                        PuzzleToken t = tokenList.getTokens().get(i);
                        if (t.contains(x, y) && (drawAll || t == token)) {
                            hit = t;
                        }
                    }
                    if (hit != null) {
                        mode = MODE_MOVE;
                        if (hit != token && cellSelectListener != null) {
                            cellSelectListener.onCellSelected(hit);
                        }
                    }
                }
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                dragging = false;
                if (mode != -1 && cellChangeListener != null) {
                    cellChangeListener.onCellTouchDown();
                }
                return mode != -1;
            case MotionEvent.ACTION_MOVE:
                if (token == null || mode == -1) {
                    return false;
                }
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    if (cellChangeListener != null && dragSelect) {
                        cellChangeListener.onMoveDrag(true);
                    }
                }
                if (dragging) {
                    change(token, x, y, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (token != null && mode != -1) {
                    if (dragging) {
                        change(token, x, y, true);
                    }
                    if (cellChangeListener != null) {
                        if (dragging) {
                            PointF c = token.getCenter();
                            cellChangeListener.onCellChangeEnd(mode, token.getMatrix(), x - downX, y - downY,
                                    token.getFrameRect().width() / Math.max(token.getCellSize().x, 1f), c.x, c.y,
                                    !token.contains(x, y), true);
                            cellChangeListener.onMoveDrag(false);
                        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            cellChangeListener.onCellClick(x, y);
                        }
                        cellChangeListener.onCellTouchUp();
                    }
                }
                mode = -1;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Applies the finger's move to the item and tells the listeners. */
    private void change(PuzzleToken token, float x, float y, boolean finish) {
        Matrix m = token.getMatrix();
        PointF c = token.getCenter();
        float dx = x - lastX;
        float dy = y - lastY;
        float scale = 1f;
        float turn = 0f;
        if (mode == MODE_MOVE) {
            m.postTranslate(dx, dy);
        } else {
            double before = Math.hypot(lastX - c.x, lastY - c.y);
            double after = Math.hypot(x - c.x, y - c.y);
            double start = Math.hypot(downX - c.x, downY - c.y);
            float step = before > 0 ? (float) (after / before) : 1f;
            scale = start > 0 ? (float) (after / start) : 1f;
            turn = (float) Math.toDegrees(Math.atan2(y - c.y, x - c.x) - Math.atan2(lastY - c.y, lastX - c.x));
            m.postScale(step, step, c.x, c.y);
            m.postRotate(turn, c.x, c.y);
            token.rotation += turn;
            rotateAngle = token.rotation;
            curRotation = turn;
            radius = (float) after;
        }
        lastX = x;
        lastY = y;
        float[] values = new float[9];
        m.getValues(values);
        PointF center = token.getCenter();
        if (cellSelectListener != null) {
            cellSelectListener.onMatrixChanged(values, m);
        }
        if (cellChangeListener != null) {
            cellChangeListener.onCellChanged(mode, m, dx, dy, scale, scale, token.rotation, values, center.x,
                    center.y, token.rotation, Math.cos(Math.toRadians(token.rotation)), scale, finish);
        }
        token.notifyMatrix();
        invalidate();
    }
}
