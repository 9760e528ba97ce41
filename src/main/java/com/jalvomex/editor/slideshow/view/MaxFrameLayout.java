package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Caps a FrameLayout's height at a maximum read from the "layout_max_height" dimension in pixels,
 * or later set through setMaxHeightDp.
 */
public class MaxFrameLayout extends FrameLayout {
    private int maxHeightDp;

    public MaxFrameLayout(Context context) {
        super(context);
        initView();
    }

    public MaxFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaxFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        maxHeightDp = getContext().getResources().getDimensionPixelSize(getContext().getResources().getIdentifier("layout_max_height", "dimen", getContext().getPackageName()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the offered height exceeds the cap, it is replaced by an AT_MOST cap; for example,
        // offered 900 with a cap of 600 becomes AT_MOST 600, while offered 400 passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getSize(heightMeasureSpec) > maxHeightDp ? MeasureSpec.makeMeasureSpec(maxHeightDp, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    public void setMaxHeightDp(int maxHeightDp) {
        // The value is compared directly against the spec size in onMeasure, so it is treated as
        // pixels.
        this.maxHeightDp = maxHeightDp;
        invalidate();
    }
}
