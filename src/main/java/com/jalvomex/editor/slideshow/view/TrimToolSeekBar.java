package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim screens' bar over ten frames of the video: two thumbs select a range (values are
 * fractions of the whole video, the start never past the end), and outside trimming a play line
 * shows the progress as a fraction of the selected range.
 */
public class TrimToolSeekBar extends View {

    /** Message sent to the screen's handler when a frame has been loaded (it redraws the bar). */
    public static final int MSG_FRAME_LOADED = 10;
    private static final int FRAME_COUNT = 10;

    public interface OnTrimSeekListener {
        /** A touch inside the range while not trimming; position is a fraction of the range. */
        void onSeek(TrimToolSeekBar seekBar, float position);

        /** thumb: 0 start, 1 end, -1 none; the values are fractions of the whole video. */
        void onTrimChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int thumb, MotionEvent event);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap[] frames = new Bitmap[FRAME_COUNT];
    private final float thumbWidth;
    private OnTrimSeekListener listener;
    private String videoPath;
    private Thread loader;
    private volatile boolean released;

    private float minValue = 0f;
    private float maxValue = 1f;
    private float progress;
    private boolean trimming = true;
    private int pressedThumb = -1;

    public TrimToolSeekBar(Context context) {
        this(context, null);
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setSeekBarListener(OnTrimSeekListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /** Loads the frames of the video (durationMs long) and tells the handler as each arrives. */
    public void setDuration(final int durationMs, final Handler handler) {
        if (videoPath == null || durationMs <= 0 || loader != null) {
            return;
        }
        final String path = videoPath;
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    long slot = durationMs * 1000L / FRAME_COUNT;
                    for (int i = 0; i < FRAME_COUNT && !released; i++) {
                        Bitmap frame = retriever.getFrameAtTime(i * slot + slot / 2);
                        synchronized (frames) {
                            frames[i] = frame;
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_FRAME_LOADED);
                        }
                    }
                } catch (RuntimeException e) {
                    // the bar stays without frames
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        loader.start();
    }

    /** Sets the thumbs to startMs and endMs of a video of durationMs. */
    public void setTrimRange(int startMs, int endMs, int durationMs) {
        if (durationMs <= 0) {
            return;
        }
        minValue = clamp(startMs / (float) durationMs);
        maxValue = Math.max(minValue, clamp(endMs / (float) durationMs));
        invalidate();
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /** Play position as a fraction of the selected range. */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** true: thumbs are shown and dragged; false: the play line is shown. */
    public void setTriming(boolean trimming) {
        this.trimming = trimming;
        invalidate();
    }

    public void release() {
        released = true;
        synchronized (frames) {
            for (int i = 0; i < FRAME_COUNT; i++) {
                if (frames[i] != null) {
                    frames[i].recycle();
                    frames[i] = null;
                }
            }
        }
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    private float left() {
        return thumbWidth;
    }

    private float usable() {
        return Math.max(1, getWidth() - 2 * thumbWidth);
    }

    private float toX(float value) {
        return left() + usable() * value;
    }

    private float toValue(float x) {
        return clamp((x - left()) / usable());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pressedThumb = -1;
                if (trimming) {
                    float dMin = Math.abs(x - toX(minValue));
                    float dMax = Math.abs(x - toX(maxValue));
                    float reach = thumbWidth * 2;
                    if (dMin <= reach || dMax <= reach) {
                        // the nearer thumb; on a tie the one that can move toward the touch
                        pressedThumb = dMin < dMax || (dMin == dMax && x < toX(minValue)) ? 0 : 1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 0) {
                    minValue = Math.min(toValue(x), maxValue);
                } else if (pressedThumb == 1) {
                    maxValue = Math.max(toValue(x), minValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // like a touch down that missed, the release names no thumb
                pressedThumb = -1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        if (trimming) {
            if (listener != null) {
                listener.onTrimChanged(this, minValue, maxValue, pressedThumb, event);
            }
        } else if (x >= toX(minValue) && x <= toX(maxValue) && maxValue > minValue) {
            progress = (x - toX(minValue)) / (toX(maxValue) - toX(minValue));
            if (listener != null) {
                listener.onSeek(this, progress);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = 0, bottom = getHeight();
        float slotWidth = usable() / FRAME_COUNT;
        synchronized (frames) {
            for (int i = 0; i < FRAME_COUNT; i++) {
                if (frames[i] != null && !frames[i].isRecycled()) {
                    float l = left() + slotWidth * i;
                    canvas.drawBitmap(frames[i], null, new RectF(l, top, l + slotWidth, bottom), null);
                }
            }
        }
        float minX = toX(minValue), maxX = toX(maxValue);
        paint.setColor(0x99000000);
        canvas.drawRect(left(), top, minX, bottom, paint);
        canvas.drawRect(maxX, top, left() + usable(), bottom, paint);
        if (trimming) {
            paint.setColor(pressedThumb == 0 ? Color.YELLOW : Color.WHITE);
            canvas.drawRect(minX - thumbWidth, top, minX, bottom, paint);
            paint.setColor(pressedThumb == 1 ? Color.YELLOW : Color.WHITE);
            canvas.drawRect(maxX, top, maxX + thumbWidth, bottom, paint);
        } else {
            float px = minX + (maxX - minX) * progress;
            paint.setColor(Color.RED);
            canvas.drawRect(px - 2, top, px + 2, bottom, paint);
        }
    }
}
