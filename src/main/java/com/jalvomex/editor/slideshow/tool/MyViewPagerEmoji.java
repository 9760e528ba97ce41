/*
 * A ViewPager that, on its last page, refuses touch moves whose x lies left of the down position,
 * so a swipe to go beyond the last page has no effect while swipes back still work. The same check
 * runs when intercepting and when handling touches, sharing downX between them.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPagerEmoji extends ViewPager {
    public MyViewPagerEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPagerEmoji(Context context) {
        super(context);
    }

    private boolean touchEnabled = true;
    @Override
    public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
    }
    /**
     * Down position recorded only while the last page is showing, and read by both touch methods.
     */
    float downX;
    @Override
    public boolean onTouchEvent( MotionEvent event) {
        boolean retValue = false;
        if (touchEnabled){
            // on the last page, swipes towards the left are swallowed
            if (this.getCurrentItem() == getAdapter().getCount() - 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP: {
                        // A finger now left of where it went down returns false, leaving the event
                        // unhandled.
                        if (event.getX() - downX < 0) {
                            return retValue;
                        }
                        break;
                    }
                }
            }
            // An exception from the pager's own handling is printed and the event reported as
            // unhandled.
            try {
                retValue = super.onTouchEvent(event);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return retValue;
    }
    @Override
    public boolean onInterceptTouchEvent( MotionEvent event) {
        boolean retValue = false;
        if (touchEnabled) {
            // The same check applies before intercepting, so on the last page a leftward move is
            // not taken from the children either.
            if (this.getCurrentItem() == getAdapter().getCount() - 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP: {
                        if (event.getX() - downX < 0) {
                            return retValue;
                        }
                        break;
                    }
                }
            }
            retValue = super.onInterceptTouchEvent(event);
        }
        return retValue;
    }
}
