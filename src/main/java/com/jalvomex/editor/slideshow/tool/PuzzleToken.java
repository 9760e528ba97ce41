package com.jalvomex.editor.slideshow.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.File;

/**
 * One movable, scalable and rotatable cell on a {@link FreePuzzleView}: a text, sticker, GIF,
 * drawing or fx placed over the preview. Its frame is the border's width × height, placed on the
 * view by its matrix, and it is shown between its start and end time (milliseconds).
 */
public class PuzzleToken {

    /** Told each time the token's matrix changes (values as in Matrix.getValues). */
    public interface TokenMatrixListener {
        void onMatrixChanged(float[] values, Matrix matrix);
    }

    /** What the token stands for: 0 text, 1 sticker, 2 drawing, 3 fx, 4 GIF. */
    public int tokenType;
    /** The id of the entity that the token stands for. */
    public int id;
    public String text;
    /** Subtitle effect mode of a text token (0 plain). */
    public int effectMode;
    /** Time range in milliseconds; the token shows from startTime up to, not including, endTime. */
    public int startTime;
    public int endTime = Integer.MAX_VALUE;
    /** Rotation in degrees. */
    public float rotation;
    /** True until a stored rotation is given: the rotation is then read from the matrix. */
    public boolean useDefaultRotation = true;
    /** Number of lines of a text token. */
    public int highLines = 1;

    private final RectF frame = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TokenMatrixListener matrixListener;
    private boolean editable = true;

    public PuzzleToken(String text, int[] border, int tokenType) {
        this.text = text;
        this.tokenType = tokenType;
        setBorder(border);
        textPaint.setColor(Color.WHITE);
        if (text != null) {
            highLines = text.split("\n", -1).length;
        }
    }

    /** Border {left, top, right, bottom}: the frame is (right - left) × (bottom - top). */
    public void setBorder(int[] border) {
        if (border != null && border.length >= 4) {
            frame.set(0, 0, Math.max(1, border[2] - border[0]), Math.max(1, border[3] - border[1]));
        }
    }

    public void setTimeRange(int startMs, int endMs) {
        startTime = startMs;
        endTime = endMs;
    }

    /** Whether the token shows at the given millisecond. */
    public boolean isShownAt(int timeMs) {
        return timeMs >= startTime && timeMs < endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMatrixListener(TokenMatrixListener listener) {
        matrixListener = listener;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        notifyMatrixChanged();
    }

    void notifyMatrixChanged() {
        if (useDefaultRotation) {
            float[] v = new float[9];
            matrix.getValues(v);
            rotation = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
        }
        if (matrixListener != null) {
            float[] v = new float[9];
            matrix.getValues(v);
            matrixListener.onMatrixChanged(v, matrix);
        }
    }

    /** The frame's centre on the view. */
    public PointF getCenter() {
        float[] p = {frame.centerX(), frame.centerY()};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** The box that holds the placed frame on the view. */
    public RectF getBounds() {
        RectF r = new RectF();
        matrix.mapRect(r, frame);
        return r;
    }

    /** The frame's width and height under a matrix (its scale, without the rotation). */
    public PointF getCellSize(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        float sx = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        float sy = (float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
        return new PointF(frame.width() * sx, frame.height() * sy);
    }

    /** The frame's four corners on the view: left-top, right-top, right-bottom, left-bottom. */
    public float[] getCorners() {
        float[] p = {frame.left, frame.top, frame.right, frame.top, frame.right, frame.bottom, frame.left, frame.bottom};
        matrix.mapPoints(p);
        return p;
    }

    /** Whether a point of the view lies inside the placed frame. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return frame.contains(p[0], p[1]);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setColor(int color) {
        textPaint.setColor(color);
    }

    /** The typeface, or when null the font that fontType names (a font file; else the default). */
    public void setFont(Typeface typeface, String fontType) {
        if (typeface == null && fontType != null && new File(fontType).isFile()) {
            typeface = Typeface.createFromFile(fontType);
        }
        textPaint.setTypeface(typeface);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    /** Draws a text token's lines inside its frame; other tokens are drawn by the preview. */
    void draw(Canvas canvas) {
        if (tokenType != 0 || text == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        String[] lines = text.split("\n", -1);
        float lineHeight = frame.height() / lines.length;
        for (int i = 0; i < lines.length; i++) {
            float w = textPaint.measureText(lines[i]);
            canvas.drawText(lines[i], (frame.width() - w) / 2, lineHeight * (i + 1) - textPaint.descent(), textPaint);
        }
        canvas.restore();
    }
}
