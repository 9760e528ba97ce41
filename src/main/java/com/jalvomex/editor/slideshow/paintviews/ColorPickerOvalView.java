/*
 * Draws one anti-aliased circle filled with the current ARGB color. onSizeChanged turns the view
 * size minus padding into bounds, then insets them by one pixel into innerBounds. onDraw reads
 * innerBounds, so drawing relies on a size pass having run first. The color setters store the
 * value and call invalidate to schedule a redraw.
 */
package com.jalvomex.editor.slideshow.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view for displaying a single, ARGB color on a circle.
 */
public class ColorPickerOvalView extends View {


    private RectF bounds;
    private Paint fillPaint;
    private Paint paint;
    private RectF innerBounds;
    private BorderDrawable borderDrawable;
    
    /**
     * Display density read in initPaints; it scales the width passed to BorderDrawable, so at
     * density 2.0 the value 5 becomes 10 after the int cast.
     */
    private float density = 1f;

    private int borderColor = 0xFFFFFFFF;
    private int color = 0xFFFFFFFF;

    public ColorPickerOvalView(Context context) {
        this(context, null);
    }

    public ColorPickerOvalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



	public ColorPickerOvalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initPaints();
	}

    private void initPaints() {
        fillPaint = new Paint();

        paint = new Paint();
        paint.setAntiAlias(true);
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF oval = innerBounds;
        paint.setColor(color);
        // The centre comes from half the inner width and height, and the radius from half the
        // inner height. A 100x80 view without padding gives a 98x78 inner box, centre (49, 39) and
        // radius 39.
        canvas.drawCircle(oval.width()/2, oval.height()/2, oval.height()/2, paint);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever their mode, so with an AT_MOST spec the view fills all the
		// space offered.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width,height);
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new RectF();
        bounds.left = getPaddingLeft();
        bounds.right = w - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = h - getPaddingBottom();

        initBounds();
    }

    private void initBounds() {
        float left = bounds.left + 1;
        float top = bounds.top + 1;
        float bottom = bounds.bottom - 1;
        float right = bounds.right - 1;

        innerBounds = new RectF(left, top, right, bottom);
        borderDrawable = new BorderDrawable((int) (5 * density));
        borderDrawable.setBounds(Math.round(innerBounds.left), Math.round(innerBounds.top), Math.round(innerBounds.right), Math.round(innerBounds.bottom));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

}
