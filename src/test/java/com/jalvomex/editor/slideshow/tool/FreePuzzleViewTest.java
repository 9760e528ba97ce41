/*
 * Tests touch gestures on one sticker token in a 400×300 FreePuzzleView. Dragging from the center
 * moves the token. Dragging its bottom-right corner handle scales and turns it. Tapping its
 * top-left corner arms a drag point, so the next move is reported as a recording. Listener calls
 * are collected as strings in heard, and the last scale and rotation change are kept in fields for
 * the assertions. The token list's time and hit queries are checked at the end.
 */
package com.jalvomex.editor.slideshow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreePuzzleViewTest {

    private FreePuzzleView view;
    /**
     * Written by the listeners and read by the assertions. JUnit creates a new instance per test,
     * so these start empty each time.
     */
    private final List<String> heard = new ArrayList<String>();
    private float lastScale;
    private float lastTurn;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FreePuzzleView(activity);
        activity.setContentView(view);
        // Exact measure and layout give the view a known size, which places a new token's center
        // at (200, 150).
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
    }

    /**
     * Sends a three-event gesture: down at the start, one move at the midpoint, and up at the end.
     * The events are not recycled.
     */
    private void touch(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aStickerIsMovedByAFingerAndTurnedAndScaledByItsHandle() {
        // The token's frame starts 100 wide and 50 high, as the later size checks bear out. It is
        // shown from 1000 to 4000 ms.
        PuzzleToken token = view.addToken("s", new int[]{0, 0, 100, 50}, 1);
        token.setId(7);
        token.setTimeRange(1000, 4000);
        token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
            @Override
            public void onMatrixChanged(float[] values, Matrix matrix) {
                heard.add("matrix");
            }
        });
        view.setCellChangeListener(new FreePuzzleView.CellChangeListener() {
            @Override
            public void onCellChanged(int mode, Matrix matrix, float dx, float dy, float sx, float sy, float rotate,
                                      float[] values, float centerX, float centerY, float rotationChange,
                                      double cos, float zoom, boolean finish) {
                heard.add("cell " + mode + (finish ? " done" : ""));
                lastScale = sx;
                lastTurn = rotationChange;
            }

            @Override
            public void onMoveDrag(boolean start) {
                heard.add("record " + start);
            }

            @Override
            public void onDragSelectChanged(boolean selected) {
                heard.add("drag point " + selected);
            }
        });
        assertEquals(new PointF(200, 150), token.getCenter());

        // A drag from the center by (60, 40) moves the center to (260, 190) and reports mode 1 as
        // finished.
        touch(200, 150, 260, 190);
        assertEquals(260, token.getCenter().x, 0.01);
        assertEquals(190, token.getCenter().y, 0.01);
        assertTrue(heard.contains("cell 1 done"));
        assertTrue(heard.contains("matrix"));
        assertFalse("a plain move records no motion path", heard.contains("record true"));

        // the handle is the frame's bottom-right corner: pulled a quarter turn round and twice as
        // far out, the frame doubles in size and turns; the listener hears the scale since the
        // gesture began and the whole turn
        float[] corners = token.getCorners();
        PointF c = token.getCenter();
        // The target is the handle's offset from the center, rotated a quarter turn and doubled.
        // Traced: with the center at (260, 190) and the corner at (310, 215), the offset is (50,
        // 25), so the target is (260 − 50, 190 + 100) = (210, 290). The frame becomes 200×100
        // turned 90°, which gives a 100×200 bounding rectangle.
        touch(corners[4], corners[5], c.x - 2 * (corners[5] - c.y), c.y + 2 * (corners[4] - c.x));
        assertEquals(100, token.getFrameRect().width(), 0.5);
        assertEquals(200, token.getFrameRect().height(), 0.5);
        assertEquals(90, token.rotation, 0.5);
        assertTrue(heard.contains("cell 3 done"));
        assertEquals(2, lastScale, 0.01);
        assertEquals(90, lastTurn, 0.5);
        // turned a quarter back at the same distance: scale 1 in this gesture, no turn in all
        corners = token.getCorners();
        // The offset is rotated back a quarter turn at the same length. The frame returns to
        // 200×100 unturned.
        touch(corners[4], corners[5], c.x + (corners[5] - c.y), c.y - (corners[4] - c.x));
        assertEquals(200, token.getFrameRect().width(), 0.5);
        assertEquals(1, lastScale, 0.01);
        assertEquals(0, lastTurn, 0.5);

        // the drag point, the frame's top-left corner, makes the next drag a recording
        corners = token.getCorners();
        // A tap with no movement on the top-left corner arms the drag point.
        touch(corners[0], corners[1], corners[0], corners[1]);
        assertEquals("drag point true", heard.get(heard.size() - 1));
        c = token.getCenter();
        touch(c.x, c.y, c.x + 20, c.y);
        assertTrue(heard.contains("record true"));

        // The token's time range is checked at 2000 ms and at its end time. (260, 190) lies inside
        // the 200×100 frame, whose center is now (280, 190) after the recorded drag, while (10,
        // 10) lies outside it.
        assertSame(token, view.getTokenList().findTokenAtTime(1, 2000));
        assertNull("a sticker ends before its end time", view.getTokenList().findTokenAtTime(1, 4000));
        assertSame(token, view.getTokenList().hitTest(1, 7, 2000, 260, 190));
        assertNull(view.getTokenList().hitTest(1, 7, 2000, 10, 10));
    }
}
