/*
 * Drives a PaintPad inside a Robolectric activity with synthetic touch strokes, then reads pixels
 * of its snapshot bitmap to check drawing, erasing, undo and redo. The stroke helper sends one
 * horizontal gesture. The test sets the background, pen color and pen size before the first
 * stroke, because the pixel assertions compare against exactly those colors. Native graphics mode
 * is selected so that the bitmap pixels are actually rendered.
 */
package com.jalvomex.editor.slideshow.paintviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalvomex.editor.slideshow.shape.ShapeCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintPadTest {

    /**
     * Sends one left-to-right stroke at height y: five events at x 10, 30, 50, 70 and 90, all with
     * the same timestamp. The first is ACTION_DOWN, the last ACTION_UP and the three between
     * ACTION_MOVE. Each event is recycled as soon as onTouchEvent returns, so the pad must not
     * keep a reference to it.
     */
    private void stroke(PaintPad pad, float y) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {10, 30, 50, 70, 90};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
            MotionEvent e = MotionEvent.obtain(t, t, action, xs[i], y, 0);
            pad.onTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void strokesDrawEraseUndoAndRedoOnTheSnapshot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaintPad pad = new PaintPad(activity, 100, 100);
        // Records the shape callbacks in the order they fire, so the test can check both that they
        // fire and their order.
        final List<String> heard = new ArrayList<>();
        pad.setCallBack(new ShapeCallback() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onEnd() {
                heard.add("end");
            }
        });
        pad.setBackGroundColor(Color.WHITE);
        pad.setPenColor(Color.RED);
        pad.setPenSize(8);
        stroke(pad, 50);
        // One stroke yields exactly one start followed by one end.
        assertEquals(Arrays.asList("start", "end"), heard);
        // (50, 50) lies on the stroke row y = 50, between x 10 and 90. (50, 20) is 30 pixels away,
        // well beyond a pen size of 8, so it keeps the background.
        assertEquals(Color.RED, pad.getSnapShoot().getPixel(50, 50));
        assertEquals(Color.WHITE, pad.getSnapShoot().getPixel(50, 20));

        // the eraser clears strokes down to the background
        pad.setCurrentPainterType(2);
        // An eraser width of 20 is wider than the pen's 8, so the same path covers the red line
        // completely.
        pad.setEraserSize(20);
        stroke(pad, 50);
        assertEquals(Color.WHITE, pad.getSnapShoot().getPixel(50, 50));

        // The history now holds two steps, the pen stroke and the erase. The first undo drops the
        // erase, which brings red back. The second undo drops the pen stroke, which leaves white
        // and nothing more to undo. Redo then replays the pen stroke.
        pad.undo();
        assertEquals(Color.RED, pad.getSnapShoot().getPixel(50, 50));
        assertTrue(pad.canRedo());
        pad.undo();
        assertFalse(pad.canUndo());
        assertEquals(Color.WHITE, pad.getSnapShoot().getPixel(50, 50));
        pad.redo();
        assertEquals(Color.RED, pad.getSnapShoot().getPixel(50, 50));
        // a new stroke drops what could be redone
        pad.setCurrentPainterType(1);
        // Row y = 20 has not been touched so far, so this is a fresh stroke rather than a repeat.
        stroke(pad, 20);
        assertFalse(pad.canRedo());
    }
}
