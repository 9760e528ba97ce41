package com.jalvomex.editor.slideshow.tool;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One item on the FreePuzzleView (a sticker, text, drawing, effect or GIF): a frame of the
 * item's size placed by a matrix (move, scale, turn), the time range it shows in, and its id in
 * the project. A change of its matrix is told to its matrix listener.
 */
public class PuzzleToken {

    public interface TokenMatrixListener {
        void onMatrixChanged(float[] values, Matrix matrix);
    }

    /** Kinds of item: 0 text, 1 sticker, 2 drawing, 3 effect, 4 GIF. */
    public int type;
    /** The id of the item in the project. */
    public int id;
    public int startTimeMs;
    public int endTimeMs;
    /** The turn in degrees the item has now, and the one it was first shown with. */
    public float rotation;
    public float initRotation;
    /** True until the item's own first turn is known. */
    public boolean useDefaultRotation = true;
    /** Lines of a text item. */
    public int highLines;

    private final Matrix matrix = new Matrix();
    private float width;
    private float height;
    private TokenMatrixListener matrixListener;
    private boolean notifying;
    private boolean editable = true;
    private boolean editing;
    private boolean selected;
    private boolean borderVisible = true;
    private int color;
    private String font;
    private float textSize;

    public PuzzleToken(int type, float width, float height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimeRange(int startMs, int endMs) {
        startTimeMs = startMs;
        endTimeMs = endMs;
    }

    /** True when the item shows at that time (start inclusive, end exclusive). */
    public boolean showsAt(int ms) {
        return ms >= startTimeMs && ms < endTimeMs;
    }

    /** The frame size from a border {left, top, width, height}. */
    public void setBorder(int[] border) {
        if (border != null && border.length >= 4 && border[2] > 0 && border[3] > 0) {
            width = border[2];
            height = border[3];
            notifyMatrix();
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        notifyMatrix();
    }

    public void setMatrixListener(TokenMatrixListener listener) {
        this.matrixListener = listener;
    }

    /** Tells the listener of a change; a move that the listener itself makes is not told back to it. */
    void notifyMatrix() {
        if (matrixListener != null && !notifying) {
            float[] values = new float[9];
            matrix.getValues(values);
            notifying = true;
            matrixListener.onMatrixChanged(values, matrix);
            notifying = false;
        }
    }

    /** The centre of the frame on the view. */
    public PointF getCenter() {
        return getCellSize(matrix);
    }

    /** The centre of the frame under the given matrix. */
    public PointF getCellSize(Matrix m) {
        float[] p = {width / 2, height / 2};
        m.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** The frame's size before scaling. */
    public PointF getCellSize() {
        return new PointF(width, height);
    }

    /** Moves the frame so that its centre is at x, y. */
    public void setCenter(float x, float y) {
        PointF c = getCenter();
        matrix.postTranslate(x - c.x, y - c.y);
        notifyMatrix();
    }

    /** The box around the placed frame, on the view. */
    public RectF getFrameRect() {
        RectF r = new RectF(0, 0, width, height);
        matrix.mapRect(r);
        return r;
    }

    /** True when the point of the view lies inside the placed (possibly turned) frame. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
    }

    public float[] getCorners() {
        float[] pts = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(pts);
        return pts;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Marks the item as just re-made by an edit; the end of that edit drops the matrix listener that placed it. */
    public void setEditing(boolean editing) {
        if (this.editing && !editing) {
            matrixListener = null;
        }
        this.editing = editing;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBorderVisible(boolean visible) {
        this.borderVisible = visible;
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** A text item's font: a font file, or the font type the app names. */
    public void setFont(String path, String fontType) {
        this.font = path != null ? path : fontType;
    }

    public String getFont() {
        return font;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
