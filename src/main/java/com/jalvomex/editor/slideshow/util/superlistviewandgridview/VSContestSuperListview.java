/*
 * Drops move events before they reach the list while scrolling is switched off, and leaves every
 * other event alone.
 */
package com.jalvomex.editor.slideshow.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A SuperListview whose scrolling can be switched off (taps still reach the items). */
public class VSContestSuperListview extends SuperListview {

    private boolean canScroll = true;

    public VSContestSuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims the move without dispatching it, so the list never scrolls; down
        // and up still pass through.
        if (!canScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
