/*
 * Draws a video's trim strip and turns touches into trim-range and seek events. The range
 * minValue..maxValue and the play position progress are fractions, and toX and toValue map them to
 * pixels on the track that leaves one thumb width free on each side. setDuration loads frames on a
 * background thread and hands them to the main thread, where onDraw draws them with the dimmed
 * parts, both thumbs and the play mark. onTouchEvent picks a thumb on down, moves it on move and
 * reports through the listener; release stops further frame loading.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.editor.slideshow.util.ThumbnailUtil;

/**
 * The trim bar of a video: a strip of its frames with two thumbs that pick the part to keep
 * (fractions 0..1 of the whole video) and, while playing, a mark for the play position inside
 * the part. A touch on a thumb reports the new range with the thumb (0 start, 1 end, -1 none)
 * and the touch; a touch between the thumbs while not trimming seeks within the part.
 */
public class TrimToolSeekBar extends View {

    public interface OnTrimSeekListener {
        void onSeek(TrimToolSeekBar seekBar, float position);

        void onTrimChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int thumb, MotionEvent event);
    }

    /**
     * The track is split into this many equal slots, one frame each.
     */
    private static final int FRAME_COUNT = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Bitmap[] frames = new Bitmap[FRAME_COUNT];
    private OnTrimSeekListener listener;
    private String videoPath;
    private float minValue = 0f;
    private float maxValue = 1f;
    private float progress;
    /**
     * Starts true, so the play mark stays hidden and touches between the thumbs don't seek until
     * setTriming(false).
     */
    private boolean triming = true;
    /**
     * The thumb under the finger: 0 start, 1 end, -1 none; reset on up or cancel.
     */
    private int thumb = -1;
    /**
     * Volatile because the frame thread reads it to stop between frames.
     */
    private volatile boolean released;

    public TrimToolSeekBar(Context context) {
        super(context);
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarListener(OnTrimSeekListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /** The video's length is known: its frames are read in the background and drawn as they come. */
    public void setDuration(final int durationMs, Handler handler) {
        // The path is read now, so a later setVideoPath doesn't change the frames of this load.
        final String path = videoPath;
        if (path == null || durationMs <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = Math.max(getHeight(), 64);
                for (int i = 0; i < FRAME_COUNT && !released; i++) {
                    final int index = i;
                    // Frame i is taken at i/8 of the length, so for 10000 ms the times are 0,
                    // 1250, ... 8750 ms; each frame is posted to the main thread, so the array and
                    // invalidate are touched only there.
                    final Bitmap frame = ThumbnailUtil.getVideoThumbnail(path, durationMs * i / FRAME_COUNT, size, size);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            frames[index] = frame;
                            invalidate();
                        }
                    });
                }
            }
        }, "TrimToolSeekBar").start();
    }

    /** The kept part in milliseconds of a video of the given length. */
    public void setTrimRange(int startMs, int endMs, int durationMs) {
        if (durationMs > 0) {
            // Both ends are clamped to 0..1 and the end to at least the start: 2000..8000 of 10000
            // gives 0.2..0.8. A length of 0 or less changes nothing.
            minValue = Math.max(0f, Math.min(1f, startMs / (float) durationMs));
            maxValue = Math.max(minValue, Math.min(1f, endMs / (float) durationMs));
            invalidate();
        }
    }

    /** True while the thumbs are edited (no play mark is drawn). */
    public void setTriming(boolean triming) {
        this.triming = triming;
        invalidate();
    }

    /** The play position inside the kept part, 0..1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void release() {
        released = true;
        for (int i = 0; i < FRAME_COUNT; i++) {
            frames[i] = null;
        }
    }

    /**
     * The thumb is a fifth of the height wide, at least 8 px.
     */
    private float thumbWidth() {
        return Math.max(getHeight() / 5f, 8f);
    }

    /**
     * Maps 0..1 onto the track between the thumbs: width 400 and height 50 give a 10 px thumb, so
     * 0.5 lands at 10 + 0.5*380 = 200.
     */
    private float toX(float value) {
        float t = thumbWidth();
        return t + value * (getWidth() - 2 * t);
    }

    private float toValue(float x) {
        float t = thumbWidth();
        float w = getWidth() - 2 * t;
        // The inverse of toX, clamped to 0..1; a track with no width gives 0.
        return w <= 0 ? 0 : Math.max(0f, Math.min(1f, (x - t) / w));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float t = thumbWidth();
        float frameWidth = (getWidth() - 2 * t) / FRAME_COUNT;
        Rect dst = new Rect();
        for (int i = 0; i < FRAME_COUNT; i++) {
            dst.set((int) (t + i * frameWidth), 0, (int) (t + (i + 1) * frameWidth), getHeight());
            if (frames[i] != null) {
                canvas.drawBitmap(frames[i], null, dst, null);
            } else {
                paint.setColor(0xFF424242);
                canvas.drawRect(dst, paint);
            }
        }
        // The parts outside the kept range are darkened; each thumb sits just outside its end of
        // the range, so neither covers the kept frames.
        paint.setColor(0x99000000);
        canvas.drawRect(t, 0, toX(minValue), getHeight(), paint);
        canvas.drawRect(toX(maxValue), 0, getWidth() - t, getHeight(), paint);
        paint.setColor(thumb == 0 ? 0xFFC51162 : 0xFFFF4081);
        canvas.drawRect(toX(minValue) - t, 0, toX(minValue), getHeight(), paint);
        paint.setColor(thumb == 1 ? 0xFFC51162 : 0xFFFF4081);
        canvas.drawRect(toX(maxValue), 0, toX(maxValue) + t, getHeight(), paint);
        if (!triming) {
            // progress is relative to the kept part: with 0.2..0.8 and progress 0.5, the mark is
            // at 0.5 of the whole track.
            float x = toX(minValue + progress * (maxValue - minValue));
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float t = thumbWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each thumb is hit within 1.5 thumb widths of its centre; the start thumb is
                // tested first, so it wins where the two zones overlap.
                if (Math.abs(x - (toX(minValue) - t / 2)) <= t * 1.5f) {
                    thumb = 0;
                } else if (Math.abs(x - (toX(maxValue) + t / 2)) <= t * 1.5f) {
                    thumb = 1;
                } else {
                    thumb = -1;
                }
                // A down between the thumbs seeks only when not trimming.
                if (thumb == -1 && !triming && x > toX(minValue) && x < toX(maxValue)) {
                    seek(x);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (thumb == 0) {
                    // The finger is on the thumb's centre, half a thumb from the range edge it
                    // drags, so x is shifted by half a width; each end is kept from passing the
                    // other.
                    minValue = Math.min(toValue(x + t / 2), maxValue);
                } else if (thumb == 1) {
                    maxValue = Math.max(toValue(x - t / 2), minValue);
                } else if (!triming) {
                    seek(x);
                }
                break;
            default:
                break;
        }
        // The listener hears every down, even off the thumbs, and every event while a thumb is
        // held, including the up, which still carries the thumb because it is reset only below.
        if (listener != null && (thumb != -1 || event.getActionMasked() == MotionEvent.ACTION_DOWN)) {
            listener.onTrimChanged(this, minValue, maxValue, thumb, event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            thumb = -1;
        }
        invalidate();
        return true;
    }

    private void seek(float x) {
        float span = maxValue - minValue;
        // Turns x into a position inside the kept part: with 0.2..0.8 and x at 0.5, (0.5-0.2)/0.6
        // = 0.5; an empty part gives 0.
        progress = span <= 0 ? 0 : Math.max(0f, Math.min(1f, (toValue(x) - minValue) / span));
        if (listener != null) {
            listener.onSeek(this, progress);
        }
    }
}
