/*
 * Checks SwipeBackLayout's swipe-to-close rule with synthetic touch sequences sent to a 600 pixel
 * wide layout that wraps a clickable child. A short swipe leaves the activity open and the content
 * back in place. A longer swipe makes ActivitySwipeBackListener finish the activity.
 */
package com.jalvomex.editor.slideshow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackLayoutTest {

    /**
     * Sends one down, two moves and one up at y 100. The gesture starts at x 10, passes x 60 and
     * ends at toX, and every event shares one timestamp.
     */
    private void swipe(SwipeBackLayout layout, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {10, 60, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], xs[i], 100, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void swipePastAThirdFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        View content = new View(activity);
        // A clickable child consumes touches, so the layout only sees the drag if it intercepts it
        // from the child.
        content.setClickable(true);
        layout.addView(content);
        layout.setSwipeBackListener(new SwipeBackLayout.ActivitySwipeBackListener(activity));
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 400);

        // Ending at 150 of 600 pixels is below the one-third mark in the test's name, so the
        // activity stays open and the content's translation is back at 0.
        swipe(layout, 150);
        assertFalse(activity.isFinishing());
        assertEquals(0f, content.getTranslationX(), 0f);
        // Ending at 400 of 600 pixels is past a third (200 pixels), so the listener finishes the
        // activity.
        swipe(layout, 400);
        assertTrue(activity.isFinishing());
    }
}
