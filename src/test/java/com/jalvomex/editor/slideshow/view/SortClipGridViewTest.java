/*
 * Drives SortClipGridView's reorder path without real gestures. A long click on the first item
 * picks it up, and a touch release over another child drops it there. The Mover callback records
 * each report and applies the move to the backing list, so the test checks both the callbacks and
 * the resulting order. A second release checks that nothing more is reported once the picked-up
 * item has been dropped.
 */
package com.jalvomex.editor.slideshow.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortClipGridViewTest {

    @Test
    public void longPressedClipIsDroppedOnAnotherPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SortClipGridView grid = new SortClipGridView(activity);
        final List<String> clips = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, clips);
        grid.setAdapter(adapter);
        final List<String> heard = new ArrayList<>();
        // The mover owns the data change: the grid reports positions, and this listener removes
        // the item at fromPosition and reinserts it at toPosition, so a move of 0->5 turns a b c d
        // e f into b c d e f a.
        grid.setMover(new SortClipGridView.Mover() {
            @Override
            public void moveClip(int fromPosition, int toPosition) {
                heard.add("move " + fromPosition + "->" + toPosition);
                clips.add(toPosition, clips.remove(fromPosition));
            }

            @Override
            public void onMoveFinished() {
                heard.add("finished");
            }
        });
        activity.setContentView(grid);
        // An exact 400 by 400 measure and layout gives the grid real child views with bounds, and
        // the drop target is read from those bounds.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 400);

        // Calls the listener the grid set on itself, in place of a long press on position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        View target = grid.getChildAt(5);
        long t = SystemClock.uptimeMillis();
        // The release point is 5 pixels inside the sixth child, so it falls within that child's
        // bounds.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, target.getLeft() + 5, target.getTop() + 5, 0);
        grid.onTouchEvent(up);
        // a release with nothing picked up moves nothing
        grid.onTouchEvent(up);

        // Only one move and one finish appear, so the repeated release added nothing.
        assertEquals(Arrays.asList("move 0->5", "finished"), heard);
        assertEquals(Arrays.asList("b", "c", "d", "e", "f", "a"), clips);
    }
}
