/*
 * Custom seek bar that draws a grey track, a theme-coloured progress fill and a thumb, and maps x
 * positions to values between 0 and maxValue. touchX is the one position both paths share:
 * setProgress writes it from a value when no drag is active, and onTouchEvent writes it from the
 * finger and reports values through SeekListener. The geometry is only usable after onMeasure, and
 * values mean anything only after setMax.
 */
package com.jalvomex.editor.slideshow.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.editor.slideshow.R;

import org.xvideo.videoeditor.database.MediaDatabase;

public class MSeekbarNew extends View {
    private final Paint paint = new Paint();
    private Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_thumb_new);
    private Bitmap thumbBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_thumb_new);
    /**
     * The thumb size comes from the decoded bitmap, so it is known at construction; it is used to
     * extend the track half a thumb past each end.
     */
    private final float thumbWidth = thumbBitmap.getWidth();
    private final float thumbHalfWidth = thumbWidth * 0.5f;
    private final float thumbHalfHeight = thumbBitmap.getHeight() * 0.5f;
    private final float thumbOffset = thumbHalfWidth;
    private boolean touchable;
    private int trackColor = Color.parseColor("#515151");
    /**
     * Half the track height in pixels: 1.8 dp, scaled by screen density.
     */
    private float trackThickness = this.getResources().getDisplayMetrics().density * 1.8f;
    private float maxValue;
    /**
     * True during a move gesture; while it is set, setProgress leaves the thumb where the finger
     * put it.
     */
    private boolean dragging = false;
    private SeekListener seekListener = null;
    private int viewWidth = 0;
    private boolean singleBackground;
    /**
     * getHeight() and viewWidth are 0 during construction, so these rects only hold places until
     * onMeasure rebuilds them.
     */
    private RectF trackRect = new RectF(0, (getHeight() >> 1) - trackThickness, viewWidth, (getHeight() >> 1) + trackThickness);
    private RectF progressRect = new RectF(0, (getHeight() >> 1) - trackThickness, viewWidth, (getHeight() >> 1) + trackThickness);
    /**
     * Thumb centre in view pixels, from 0 to viewWidth + thumbHalfWidth.
     */
    float touchX;
    private float currentX;
    private float lastTouchX = 0.0f;
    private MediaDatabase mediaDatabase;
    private Handler handler = new Handler();

    public interface SeekListener {
        void onProgressChanged(float value);

        void onStartTrackingTouch(float value);

        void onStopTrackingTouch(float value);
    }

    public MSeekbarNew(Context context, AttributeSet res) {
        super(context, res);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // The track runs from -thumbHalfWidth to viewWidth + thumbHalfWidth; the progress starts
        // at 0, and its right edge is set on every draw.
        trackRect = new RectF(-thumbHalfWidth, (getMeasuredHeight() >> 1) - trackThickness, viewWidth + thumbHalfWidth, (getMeasuredHeight() >> 1) + trackThickness);
        progressRect = new RectF(0, (getMeasuredHeight() >> 1) - trackThickness, thumbHalfWidth, (getMeasuredHeight() >> 1) + trackThickness);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        canvas.drawRect(trackRect, paint);
        // Without single-background mode, currentX is zeroed on every draw.
        if (!singleBackground) {
            currentX = 0.0f;
        }
        drawProgress(touchX, false, canvas);
    }

    private void drawProgress(float viewX, boolean fromTouch, Canvas canvas) {
        // Clamps the thumb to the right end of the track.
        if (viewX >= viewWidth + thumbHalfWidth) {
            viewX = viewWidth + thumbHalfWidth;
        }
        progressRect.right = viewX;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.theme_color));
        canvas.drawRect(progressRect, paint);
        // The thumb bitmap is centred on viewX horizontally and on the middle of the view
        // vertically.
        canvas.drawBitmap(fromTouch ? thumbBitmapPressed : thumbBitmap, viewX - thumbHalfWidth, ((float) getHeight()) * 0.5f - thumbHalfHeight, paint);
    }

    /**
     * Linear mapping from value to pixels: width 500, max 10 and value 4 give 200.
     */
    private float progressToPixel(float progressValue) {
        return ((float) viewWidth) * progressValue / maxValue;
    }

    private float pixelToProgress(float pixelX) {
        // A view no wider than one thumb maps every position to 0.
        if (viewWidth <= 2.0f * thumbOffset) {
            return 0.0f;
        }
        // The fraction of the width is clamped to [0, 1] and then scaled: x 250 of width 500 with
        // max 10 gives 5, and any x past viewWidth gives max.
        return (float) (Math.min(1.0, Math.max(0.0, (double) (pixelX / ((float) viewWidth)))) * ((double) maxValue));
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable it returns false, so the gesture is not consumed here.
        if (!touchable) {
            return false;
        }
        switch (event.getAction()) {
            // The action codes are MotionEvent's: 0 down, 1 up, 3 cancel and 2 move.
            case 0:
                touchX = event.getX();
                if (seekListener != null) {
                    seekListener.onStartTrackingTouch(pixelToProgress(touchX));
                }
                invalidate();
                lastTouchX = touchX;
                break;
            case 1:
            case 3:
                if (seekListener != null) {
                    Logger.logInfo("mSeekbar", "mSeekbar gap2:" + (((float) viewWidth) - thumbWidth) + " screen_value:" + touchX);
                    // At the far right clamp, the value for viewWidth - 1 is reported, just under
                    // max: width 500 and max 10 give 9.98.
                    if (touchX == viewWidth + thumbHalfWidth) {
                        seekListener.onStopTrackingTouch(pixelToProgress((float) (viewWidth - 1)));
                    } else {
                        seekListener.onStopTrackingTouch(pixelToProgress(touchX));
                    }
                }
                dragging = false;
                invalidate();
                break;
            case 2:
                dragging = true;
                // The finger is clamped to the same range the thumb can be drawn in.
                if (event.getX() < 0.0f) {
                    touchX = 0.0f;
                } else if (event.getX() > ((float) viewWidth) + thumbHalfWidth) {
                    touchX = ((float) viewWidth) + thumbHalfWidth;
                } else {
                    touchX = event.getX();
                }
                invalidate();
                // Reports only after a move of more than 0.1 px since the last report, which also
                // moves the reference point.
                if (Math.abs(lastTouchX - touchX) > 0.1f && seekListener != null) {
                    if (seekListener != null) {
                        Logger.logInfo("mSeekbar", "mSeekbar gap1:" + (((float) viewWidth) - thumbWidth) + " screen_value:" + touchX);
                        if (touchX == viewWidth + thumbHalfWidth) {
                            seekListener.onProgressChanged(pixelToProgress((float) (viewWidth - 1)));
                        } else {
                            seekListener.onProgressChanged(pixelToProgress(touchX));
                        }
                    }
                    lastTouchX = touchX;
                    break;
                }
        }
        return true;
    }

    public void setmOnSeekBarChangeListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setProgress(float value) {
        // Ignored while dragging, so outside updates cannot pull the thumb from under the finger;
        // values at or below 0 map to the left end.
        if (!dragging) {
            Logger.logInfo("mSeekbar", "setProgress value=" + value);
            if (value <= 0.0f) {
                touchX = 0.0f;
            } else {
                touchX = progressToPixel(value);
            }
        }
        invalidate();
    }

    /**
     * Stored in pixels; onDraw zeroes it unless single-background mode is on.
     */
    public void setCurrentX(float currentValue) {
        if (currentValue <= 0.0f) {
            currentX = 0.0f;
        } else {
            currentX = progressToPixel(currentValue);
        }
    }

    public synchronized void setMax(float maxVal) {
        maxValue = maxVal;
    }

    public void setList(MediaDatabase media) {
        mediaDatabase = media;
        invalidate();
    }

    public void setSingleBackGround(boolean singleBackGround) {
        singleBackground = singleBackGround;
        // Turning single background off sets the isExecution flag on the database, so setList must
        // have been called with a database first.
        if (!singleBackground) {
            mediaDatabase.isExecution = true;
        }
        // The redraw is posted through the handler created with the view rather than done inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
    }
}
