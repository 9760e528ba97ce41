/*
 * A ViewPager with two switches: canScroll set to false makes it neither handle nor intercept
 * touches, leaving swipes to its children or parent, and setScrollTo(false) drops every scrollTo
 * call so the scroll position stays where it is.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    private boolean canScroll = true;
    private boolean scrollToEnabled = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setScrollTo(boolean enabled) {
        scrollToEnabled = enabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollToEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (canScroll)
            return super.onTouchEvent(e);
        else return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (canScroll)
            return super.onInterceptTouchEvent(e);
        else return false;
    }
}
