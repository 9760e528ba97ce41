/*
 * Watches touches in onInterceptTouchEvent and takes over a gesture once it becomes a rightward
 * drag. onTouchEvent then moves every child by the drag distance. On release it either slides them
 * off and calls the listener, or snaps them back. Both methods share downX and downY as the start
 * of the gesture.
 */
package com.jalvomex.editor.slideshow.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout whose content the user swipes away to the right; a swipe past a third of its width
 * tells the {@link SwipeBackListener}, a shorter one puts the content back.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    /** Finishes the activity when its content is swiped away. */
    public static class ActivitySwipeBackListener implements SwipeBackListener {
        private final Activity activity;

        public ActivitySwipeBackListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            activity.finish();
            // The transition animation is turned off because the content has already slid off
            // screen.
            activity.overridePendingTransition(0, 0);
        }
    }

    private final int touchSlop;
    private SwipeBackListener swipeBackListener;
    private float downX, downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // Intercepts only when the finger has moved right by more than the touch slop and
            // farther than it moved vertically. Leftward or mostly vertical moves stay with the
            // children.
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Clamped at 0, so dragging left of the start never moves the content left.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event; recording the start here keeps dx
                // right for the rest of the gesture.
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveContent(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A third of the width decides: in a 900 px layout, a release at dx 350 swipes
                // back and one at 250 snaps back. A cancel always snaps back.
                if (dx > getWidth() / 3f && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveContent(getWidth());
                    if (swipeBackListener != null) {
                        swipeBackListener.onSwipeBack();
                    }
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(x);
        }
    }
}
