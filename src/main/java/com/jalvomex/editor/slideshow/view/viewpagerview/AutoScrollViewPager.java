/*
 * Turns a ViewPager's pages on a timer. A Runnable posted on the main handler advances one page,
 * wrapping from the last page to the first, and posts itself again. Attach, detach, touch and
 * setInterval all go through schedule or removeCallbacks, so at most one turn is pending. A
 * Scroller with an ease-out curve is put into the pager by reflection, and it stretches each
 * animated turn by the duration factor.
 */
package com.jalvomex.editor.slideshow.view.viewpagerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval while it is on screen and not touched,
 * from the last page back to the first. The scroll duration factor slows the page turns.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final Interpolator EASE = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out: (t-1)^5 + 1 goes from 0 to 1 and is already 0.96875 at half the
            // time.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000;
    private double scrollFactor = 1.0;
    private boolean attached;
    private boolean touching;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1 && !touching) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
            }
            // Rescheduled even when the turn was skipped for a touch or a single page, so the
            // timer runs as long as the view is attached.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        installScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /** A Scroller whose page turns take scrollFactor times as long. */
    private void installScroller() {
        try {
            // Replaces the pager's private scroller field; if the field can't be found or set, the
            // exception is swallowed and the pager keeps its default scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), EASE) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The factor is read at every turn, so a change applies to the next one: 600
                    // ms with factor 2 becomes 1200 ms.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
                }
            });
        } catch (Exception e) {
            // the pager keeps its own scroller and speed
        }
    }

    /** Milliseconds between page turns. */
    public void setInterval(long interval) {
        this.interval = interval;
        schedule();
    }

    public void setScrollDurationFactor(double factor) {
        this.scrollFactor = factor;
    }

    private void schedule() {
        // Removing first keeps a single pending turn and restarts the full interval.
        handler.removeCallbacks(turn);
        if (attached) {
            handler.postDelayed(turn, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A held touch blocks the timer's turns; lifting or cancelling restarts a full interval,
        // so the page doesn't turn right after the finger leaves.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }
}
