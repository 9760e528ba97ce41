/*
 * Draws a track, the chosen range over it, a play mark and two thumbs, and lets a drag move one
 * thumb at a time. Both the setters and the drags keep 0 <= normalizedMin <= normalizedMax <= 1.
 * toX and toNormalized convert between that range and view pixels, using the thumb radius as
 * padding on each side. A gesture goes down, then move, then up or cancel: down picks the thumb,
 * move drags it, and each step is reported to the listener before the redraw.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range of a track, and a mark for the play position inside
 * the range. Thumb positions are normalized (0..1); the listener hears them as percentages
 * (0..100) with the thumb moved (0 start, 1 end, -1 none) and the touch action.
 */
public class MusicRangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, int thumbIndex, T minValue, T maxValue,
                                         int action);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private float progress;
    /**
     * Thumb under the finger for the current gesture: 0 start, 1 end, -1 none. It also picks the
     * pressed thumb's color in onDraw.
     */
    private int pressedThumb = -1;
    private OnRangeSeekBarChangeListener<T> listener;

    public MusicRangeSeekBar(Context context) {
        super(context);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setNormalizedMinValue(float value) {
        // The start is clamped against the current end, so order matters when setting both: with
        // the end at 0.5, setting the start to 0.7 gives 0.5, so raise the end first.
        normalizedMin = Math.max(0d, Math.min(value, normalizedMax));
        invalidate();
    }

    public void setNormalizedMaxValue(float value) {
        normalizedMax = Math.min(1d, Math.max(value, normalizedMin));
        invalidate();
    }

    public float getNormalizedMinValue() {
        return (float) normalizedMin;
    }

    public float getNormalizedMaxValue() {
        return (float) normalizedMax;
    }

    /** The play position within the range, 0..1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(progress, 1f));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * A quarter of the height, at least 1, so a view not yet laid out still gets a positive
     * padding.
     */
    private float thumbRadius() {
        return Math.max(getHeight() / 4f, 1f);
    }

    private float toX(double normalized) {
        float pad = thumbRadius();
        // Example: width 200 and height 40 give a radius and padding of 10 and a 180 px track, so
        // 0.5 maps to 10 + 90 = 100.
        return (float) (pad + normalized * (getWidth() - 2 * pad));
    }

    private double toNormalized(float x) {
        float pad = thumbRadius();
        float width = getWidth() - 2 * pad;
        // Inverse of toX, clamped to 0..1; when the view is narrower than two radii the track has
        // no length, and 0 is returned instead of dividing by it.
        return width <= 0 ? 0 : Math.max(0d, Math.min(1d, (x - pad) / width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        paint.setStrokeWidth(r / 2);
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(toX(0), cy, toX(1), cy, paint);
        paint.setColor(0xFFFF4081);
        canvas.drawLine(toX(normalizedMin), cy, toX(normalizedMax), cy, paint);
        // The play mark is placed inside the range: with min 0.2, max 0.6 and progress 0.5 it sits
        // at 0.2 + 0.5 * 0.4 = 0.4 of the track.
        float px = toX(normalizedMin + progress * (normalizedMax - normalizedMin));
        paint.setColor(0xFFFFFFFF);
        canvas.drawLine(px, cy - r, px, cy + r, paint);
        paint.setColor(pressedThumb == 0 ? 0xFFC51162 : 0xFFFF4081);
        canvas.drawCircle(toX(normalizedMin), cy, r, paint);
        paint.setColor(pressedThumb == 1 ? 0xFFC51162 : 0xFFFF4081);
        canvas.drawCircle(toX(normalizedMax), cy, r, paint);
    }

    @SuppressWarnings("unchecked")
    private void notifyListener(int action) {
        if (listener != null) {
            // The percentages are boxed as Double whatever T is, and pressedThumb is passed as it
            // stands at the time of the call.
            listener.onRangeSeekBarValuesChanged(this, pressedThumb, (T) Double.valueOf(normalizedMin * 100),
                    (T) Double.valueOf(normalizedMax * 100), action);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double value = toNormalized(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // A touch counts only within two radii of a thumb's centre.
                float slop = thumbRadius() * 2;
                float dMin = Math.abs(x - toX(normalizedMin));
                float dMax = Math.abs(x - toX(normalizedMax));
                if (Math.min(dMin, dMax) > slop) {
                    pressedThumb = -1;
                    // Returning false on down means this view gets none of the rest of the
                    // gesture.
                    return false;
                }
                // on equal thumbs, the end thumb is taken when touched on its right side
                pressedThumb = dMin < dMax || (dMin == dMax && x < toX(normalizedMin)) ? 0 : 1;
                // Keeps a scrolling parent from taking over the drag once a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyListener(MotionEvent.ACTION_DOWN);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 0) {
                    // A thumb cannot pass the other: with the end at 0.6, dragging the start to
                    // 0.8 leaves it at 0.6.
                    normalizedMin = Math.min(value, normalizedMax);
                } else if (pressedThumb == 1) {
                    normalizedMax = Math.max(value, normalizedMin);
                } else {
                    // Moves with no thumb held are not consumed.
                    return false;
                }
                notifyListener(MotionEvent.ACTION_MOVE);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == -1) {
                    return false;
                }
                // Reported before pressedThumb is cleared, so the listener still learns which
                // thumb was let go.
                notifyListener(event.getActionMasked());
                pressedThumb = -1;
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
