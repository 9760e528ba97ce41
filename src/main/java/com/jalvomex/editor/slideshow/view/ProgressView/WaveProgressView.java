/*
 * Draws three layers: a wave-topped fill clipped to a centered circle, an unclipped light ring,
 * and a centered label. The fill level comes from current / max. The wave moves because each draw
 * adds to offset and posts the next frame while speed is positive and the view is visible. Every
 * setter except setWaveSpeed also invalidates.
 */
package com.jalvomex.editor.slideshow.view.ProgressView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled up to current / max with a moving wave on its surface, with a text in the
 * middle (the given text, or current/max when it is empty).
 */
public class WaveProgressView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int current;
    /**
     * At least 1, so the fill fraction never divides by zero.
     */
    private int max = 1;
    private String text = "";
    private float waveHeight = 20f;
    private float waveWidth = 120f;
    private int speed = 100;
    /**
     * The horizontal shift of the wave in pixels, which grows every frame; only its remainder
     * modulo waveWidth is drawn.
     */
    private float offset;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFFFC5730);
        textPaint.setTextAlign(Paint.Align.CENTER);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFFDDDDDD);
    }

    public void setCurrent(int current, String text) {
        this.current = current;
        // Null is stored as empty, which makes onDraw show current/max.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setMaxProgress(int max) {
        this.max = Math.max(max, 1);
        invalidate();
    }

    public void setTextStyle(String color, int size) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** The wave's height and length in pixels. */
    public void setWave(float height, float width) {
        waveHeight = height;
        // Kept at 1 px or more so the path loop in onDraw always advances.
        waveWidth = Math.max(width, 1f);
        invalidate();
    }

    /** Pixels the wave moves per second. */
    public void setWaveSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        canvas.save();
        Path clip = new Path();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        // Measured up from the circle's bottom and capped at full. With radius 100 and center 100,
        // current 30 of 60 gives 100, the center; a current above max stays at the top.
        float level = cy + radius - 2 * radius * Math.min(1f, current / (float) max);
        path.reset();
        // The wave starts up to one wavelength left of the view, so the shifted pattern always
        // covers the left edge.
        path.moveTo(-waveWidth + offset % waveWidth, level);
        for (float x = -waveWidth + offset % waveWidth; x < w + waveWidth; x += waveWidth) {
            path.rQuadTo(waveWidth / 4, -waveHeight / 2, waveWidth / 2, 0);
            path.rQuadTo(waveWidth / 4, waveHeight / 2, waveWidth / 2, 0);
        }
        // Closing the path down to the bottom fills everything under the wave, and the circle clip
        // trims it to the disc.
        path.lineTo(w + waveWidth, h);
        path.lineTo(-waveWidth, h);
        path.close();
        canvas.drawPath(path, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
        String shown = text.isEmpty() ? current + "/" + max : text;
        canvas.drawText(shown, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        if (speed > 0 && getVisibility() == VISIBLE) {
            // Advancing speed / 60 per frame gives about speed pixels per second at 60 frames per
            // second.
            offset += speed / 60f;
            postInvalidateOnAnimation();
        }
    }
}
