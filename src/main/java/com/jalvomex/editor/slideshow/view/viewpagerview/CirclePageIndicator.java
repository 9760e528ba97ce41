/*
 * Draws one circle per page of the attached ViewPager, filling the selected page's circle, and
 * follows page selection as the pager's OnPageChangeListener. The page count is read from the
 * pager's adapter at each measure and draw, so no pager or no adapter means zero circles. A scroll
 * that settles triggers a new measure.
 */
package com.jalvomex.editor.slideshow.view.viewpagerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a pager, one per page, with the current page's dot filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int snapPage;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager, int initialPage) {
        // Unhooking the previous pager means only one pager sends selections here.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(initialPage);
        setmSnapPage(initialPage);
    }

    /** The page whose dot is filled. */
    public void setmSnapPage(int page) {
        snapPage = page;
        invalidate();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height == 0) {
            // A zero height from the spec falls back to 12 dp.
            height = (int) (12 * getResources().getDisplayMetrics().density);
        }
        // Each page gets two heights of width: 5 pages at a height of 30 px ask for 300 px.
        int width = count() * height * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float radius = getHeight() / 3f;
        float step = radius * 3;
        // The radius is a third of the height, centres are three radii apart and the row is
        // centred: width 300 and height 30 give radius 10, spacing 30 and centres from 90 to 210.
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == snapPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 3);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setmSnapPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Measures again once a scroll settles, so the width follows a changed page count.
            requestLayout();
        }
    }
}
