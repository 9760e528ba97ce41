package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layer over the editor's preview that holds the tokens (texts, stickers, GIFs, drawings,
 * fx) of one screen. The current token is moved with one finger and scaled/rotated with its
 * lower right handle or with two fingers; its upper left handle reports a delete request to the
 * {@link TokenSelectListener}, and its upper right handle switches "drag select", in which a
 * move records a motion path ({@link CellChangeListener#onMoveDrag}). Modes reported: 1 move,
 * 3 scale/rotate.
 */
public class FreePuzzleView extends View {

    public static final int MODE_MOVE = 1;
    public static final int MODE_SCALE_ROTATE = 3;

    /** Reports the user's gestures on the current token. */
    public interface CellChangeListener {
        /**
         * While a gesture goes on. dx/dy: this step's move; sx/sy: scale since the gesture began;
         * degrees: this step's turn; corners: the frame's corners; rotationChange: the token's
         * rotation; cos: its cosine; zoom: this step's scale.
         */
        void onCellChanged(int mode, Matrix matrix, float dx, float dy, float sx, float sy, float degrees,
                           float[] corners, float centerX, float centerY, float rotationChange, double cos,
                           float zoom, boolean isFinish);

        /** At the end of a gesture; isOverscroll: the centre left the view. */
        void onCellChangeEnd(int mode, Matrix matrix, float dx, float dy, float scale, float centerX,
                             float centerY, boolean isOverscroll, boolean isFinish);

        /** A move began while drag select is on: a motion path starts. */
        void onMoveDrag(boolean start);

        void onCellDown();

        void onCellUp();

        /** A tap at a point of the view (to pick another token there). */
        void onCellSelect(float x, float y);

        void onDragSelectChanged(boolean dragSelect);
    }

    /** Told when the current token's delete handle is tapped. */
    public interface TokenSelectListener {
        void onTokenSelected(PuzzleToken token);
    }

    /** The tokens of one screen, in drawing order (the current one last). */
    public static class TokenList {
        final List<PuzzleToken> tokens = new ArrayList<>();
        private PuzzleToken current;

        public PuzzleToken getCurrentToken() {
            return current;
        }

        void add(PuzzleToken token) {
            tokens.add(token);
            current = token;
        }

        /** Makes the token of this type and id the current one, on top of the others. */
        public void selectToken(int type, int id) {
            for (PuzzleToken t : tokens) {
                if (t.tokenType == type && t.id == id) {
                    tokens.remove(t);
                    tokens.add(t);
                    current = t;
                    return;
                }
            }
        }

        /** The topmost token of this type shown at timeMs (null if none). */
        public PuzzleToken findTokenAtTime(int type, int timeMs) {
            for (int i = tokens.size() - 1; i >= 0; i--) {
                PuzzleToken t = tokens.get(i);
                if (t.tokenType == type && t.isShownAt(timeMs)) {
                    return t;
                }
            }
            return null;
        }

        /**
         * The token of this type shown at timeMs under the point: the one with the given id if it
         * is there, else the topmost one.
         */
        public PuzzleToken findTokenAt(int type, int id, int timeMs, float x, float y) {
            PuzzleToken found = null;
            for (int i = tokens.size() - 1; i >= 0; i--) {
                PuzzleToken t = tokens.get(i);
                if (t.tokenType == type && t.isShownAt(timeMs) && t.contains(x, y)) {
                    if (t.id == id) {
                        return t;
                    }
                    if (found == null) {
                        found = t;
                    }
                }
            }
            return found;
        }

        public void removeToken(PuzzleToken token) {
            tokens.remove(token);
            if (current == token) {
                current = null;
            }
        }
    }

    /** Centre of the view once laid out (0 before). */
    public float centerX;
    public float centerY;
    /** Centre of the last laid-out puzzle view, for tokens added before this one is laid out. */
    public static float centerTmpX;
    public static float centerTmpY;
    /** Rotation of the current gesture in degrees. */
    public float curRotation;

    private final Map<String, TokenList> tokenLists = new HashMap<>();
    private TokenList tokenList;
    private CellChangeListener cellChangeListener;
    private TokenSelectListener tokenSelectListener;
    private boolean drawShow = true;
    private boolean drawShowAll;
    private boolean resetLayout = true;
    private boolean dragSelect;
    private boolean moveDragStarted;
    private PointF pendingPosition;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float touchSlop;

    private int touchMode;
    private boolean moved;
    private float lastX, lastY, downX, downY;
    private float startSpan, lastSpan, lastAngle;
    private float totalDx, totalDy;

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
        framePaint.setColor(Color.WHITE);
    }

    public void setCellChangeListener(CellChangeListener listener) {
        cellChangeListener = listener;
    }

    public void setTokenSelectListener(TokenSelectListener listener) {
        tokenSelectListener = listener;
    }

    public TokenList getTokenList() {
        return tokenList;
    }

    /** Makes the list of this name the shown one (created on first use). */
    public void setTokenList(String name) {
        tokenList = tokenLists.get(name);
        if (tokenList == null) {
            tokenList = new TokenList();
            tokenLists.put(name, tokenList);
        }
    }

    public PuzzleToken addToken(String text, int[] border, int type) {
        return addToken(text, border, type, 0, 0, 0);
    }

    /**
     * Adds a token and makes it the current one. It is centred on (offsetX, offsetY) when they are
     * given, else on the view's centre (or the last known centre before layout).
     */
    public PuzzleToken addToken(String text, int[] border, int type, int effectMode, float offsetX, float offsetY) {
        if (tokenList == null) {
            setTokenList("");
        }
        PuzzleToken token = new PuzzleToken(text, border, type);
        token.effectMode = effectMode;
        PointF c = token.getCenter();
        float x = offsetX != 0 || offsetY != 0 ? offsetX : (centerX != 0 || centerY != 0 ? centerX : centerTmpX);
        float y = offsetX != 0 || offsetY != 0 ? offsetY : (centerX != 0 || centerY != 0 ? centerY : centerTmpY);
        token.getMatrix().postTranslate(x - c.x, y - c.y);
        tokenList.add(token);
        invalidate();
        return token;
    }

    /** The current token's new border size. */
    public void setBorder(int[] border) {
        PuzzleToken token = currentToken();
        if (token != null) {
            PointF c = token.getCenter();
            token.setBorder(border);
            PointF n = token.getCenter();
            token.getMatrix().postTranslate(c.x - n.x, c.y - n.y);
            invalidate();
        }
    }

    /** Whether a new layout moves the current token to the new centre. */
    public void setResetLayout(boolean resetLayout) {
        this.resetLayout = resetLayout;
    }

    /** Shows or hides the current token's frame and handles. */
    public void setIsDrawShow(boolean show) {
        drawShow = show;
        invalidate();
    }

    /** Shows or hides the frames of all tokens. */
    public void setIsDrawShowAll(boolean show) {
        drawShowAll = show;
        invalidate();
    }

    /** Moves the current token's centre to (x, y); before layout this waits for it. */
    public void moveTokenTo(float x, float y) {
        PuzzleToken token = currentToken();
        if (token == null) {
            pendingPosition = new PointF(x, y);
            return;
        }
        PointF c = token.getCenter();
        token.getMatrix().postTranslate(x - c.x, y - c.y);
        token.notifyMatrixChanged();
        invalidate();
    }

    /** Scales the current token by sx/sy and turns it by degrees, about its centre. */
    public void scaleToken(float sx, float sy, float degrees) {
        PuzzleToken token = currentToken();
        if (token == null) {
            return;
        }
        PointF c = token.getCenter();
        token.getMatrix().postScale(sx, sy, c.x, c.y);
        token.getMatrix().postRotate(degrees, c.x, c.y);
        if (!token.useDefaultRotation) {
            token.rotation += degrees;
        }
        token.notifyMatrixChanged();
        invalidate();
    }

    /** Ends drag select (the motion path's recording is over). */
    public void finishDrag() {
        dragSelect = false;
        moveDragStarted = false;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void release() {
        tokenLists.clear();
        tokenList = null;
        cellChangeListener = null;
        tokenSelectListener = null;
    }

    private PuzzleToken currentToken() {
        return tokenList == null ? null : tokenList.getCurrentToken();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        centerTmpX = centerX;
        centerTmpY = centerY;
        if (pendingPosition != null) {
            PointF p = pendingPosition;
            pendingPosition = null;
            moveTokenTo(p.x, p.y);
        } else if (resetLayout && currentToken() != null) {
            moveTokenTo(centerX, centerY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tokenList == null) {
            return;
        }
        PuzzleToken current = tokenList.getCurrentToken();
        for (PuzzleToken t : tokenList.tokens) {
            if (t == current ? !drawShow : !drawShowAll) {
                continue;
            }
            t.draw(canvas);
            float[] p = t.getCorners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            if (t == current && t.isEditable()) {
                drawHandle(canvas, p[0], p[1], Color.rgb(0xE0, 0x40, 0x40));
                drawHandle(canvas, p[2], p[3], dragSelect ? Color.rgb(0x40, 0xC0, 0x40) : Color.GRAY);
                drawHandle(canvas, p[4], p[5], Color.rgb(0x40, 0x80, 0xE0));
            }
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private static boolean near(float[] p, int i, float x, float y, float r) {
        return Math.hypot(p[i] - x, p[i + 1] - y) <= r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PuzzleToken token = currentToken();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = 0;
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                totalDx = totalDy = 0;
                if (cellChangeListener != null) {
                    cellChangeListener.onCellDown();
                }
                if (token != null && drawShow && token.isEditable()) {
                    float[] p = token.getCorners();
                    float r = handleRadius * 2;
                    if (near(p, 0, x, y, r)) {
                        if (tokenSelectListener != null) {
                            tokenSelectListener.onTokenSelected(token);
                        }
                        touchMode = -1;
                    } else if (near(p, 2, x, y, r)) {
                        dragSelect = !dragSelect;
                        moveDragStarted = false;
                        if (cellChangeListener != null) {
                            cellChangeListener.onDragSelectChanged(dragSelect);
                        }
                        touchMode = -1;
                        invalidate();
                    } else if (near(p, 4, x, y, r)) {
                        touchMode = MODE_SCALE_ROTATE;
                        PointF c = token.getCenter();
                        startSpan = lastSpan = (float) Math.hypot(x - c.x, y - c.y);
                        lastAngle = (float) Math.toDegrees(Math.atan2(y - c.y, x - c.x));
                        curRotation = 0;
                    } else if (token.contains(x, y)) {
                        touchMode = MODE_MOVE;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (token != null && touchMode >= 0 && event.getPointerCount() == 2) {
                    touchMode = MODE_SCALE_ROTATE;
                    startSpan = lastSpan = span(event);
                    lastAngle = angle(event);
                    curRotation = 0;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (token == null || touchMode <= 0) {
                    return true;
                }
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop && touchMode == MODE_MOVE) {
                    return true;
                }
                moved = true;
                if (touchMode == MODE_MOVE) {
                    if (dragSelect && !moveDragStarted) {
                        moveDragStarted = true;
                        if (cellChangeListener != null) {
                            cellChangeListener.onMoveDrag(true);
                        }
                    }
                    float dx = x - lastX, dy = y - lastY;
                    totalDx += dx;
                    totalDy += dy;
                    token.getMatrix().postTranslate(dx, dy);
                    reportChange(token, MODE_MOVE, dx, dy, 1, 0, 1);
                } else {
                    PointF c = token.getCenter();
                    boolean twoFingers = event.getPointerCount() >= 2;
                    float spanNow = twoFingers ? span(event) : (float) Math.hypot(x - c.x, y - c.y);
                    float angleNow = twoFingers ? angle(event) : (float) Math.toDegrees(Math.atan2(y - c.y, x - c.x));
                    float zoom = lastSpan > 0 ? spanNow / lastSpan : 1;
                    float degrees = angleNow - lastAngle;
                    lastSpan = spanNow;
                    lastAngle = angleNow;
                    curRotation += degrees;
                    if (!token.useDefaultRotation) {
                        token.rotation += degrees;
                    }
                    token.getMatrix().postScale(zoom, zoom, c.x, c.y);
                    token.getMatrix().postRotate(degrees, c.x, c.y);
                    reportChange(token, MODE_SCALE_ROTATE, 0, 0, startSpan > 0 ? spanNow / startSpan : 1, degrees, zoom);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (token != null && moved && cellChangeListener != null) {
                    PointF c = token.getCenter();
                    boolean overscroll = c.x < 0 || c.y < 0 || c.x > getWidth() || c.y > getHeight();
                    cellChangeListener.onCellChangeEnd(touchMode, token.getMatrix(), totalDx, totalDy,
                            startSpan > 0 && touchMode == MODE_SCALE_ROTATE ? lastSpan / startSpan : 1,
                            c.x, c.y, overscroll, true);
                }
                if (cellChangeListener != null) {
                    if (!moved && touchMode >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        cellChangeListener.onCellSelect(x, y);
                    }
                    cellChangeListener.onCellUp();
                }
                touchMode = 0;
                return true;
            default:
                return true;
        }
    }

    private void reportChange(PuzzleToken token, int mode, float dx, float dy, float scale, float degrees, float zoom) {
        token.notifyMatrixChanged();
        if (cellChangeListener != null) {
            PointF c = token.getCenter();
            cellChangeListener.onCellChanged(mode, token.getMatrix(), dx, dy, scale, scale, degrees, token.getCorners(),
                    c.x, c.y, token.rotation, Math.cos(Math.toRadians(token.rotation)), zoom, false);
        }
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
