/*
 * Draws a line for the reached part, the percent text right after it and a second line for the
 * rest. setProgress clamps to 0..max, so incrementProgressBy stops at either end.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal bar with its percent written at the end of the reached part. */
public class NumberProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int max = 100;

    public NumberProgressBar(Context context) {
        super(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void incrementProgressBy(int by) {
        setProgress(progress + by);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        paint.setTextSize(getHeight() * 0.8f);
        float textWidth = paint.measureText(text);
        float cy = getHeight() / 2f;
        // The text width is kept out of the track so the label never runs past the right edge:
        // width 300, text 40 and progress 50 give reached 130, text from 130 to 170 and the rest
        // line from 170 to 300.
        float reached = (getWidth() - textWidth) * progress / max;
        paint.setStrokeWidth(getHeight() / 4f);
        paint.setColor(0xFFFF4081);
        canvas.drawLine(0, cy, reached, cy, paint);
        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(reached + textWidth, cy, getWidth(), cy, paint);
        paint.setColor(0xFFFF4081);
        // Subtracting half of descent plus ascent (ascent is negative) centres the text vertically
        // on the line.
        canvas.drawText(text, reached, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
