/*
 * Tests StickerTimelineView over a 10-second project: conversions between milliseconds and
 * timeline position, and drags of a selected sticker's start and end handles, including clamping
 * to the shortest span and to the end of the timeline. setUp writes a real PNG as the project's
 * only clip, stretches it to 10000 ms, and lays the view out at screen width and 140 pixels high.
 * It then adds one sticker spanning 2000–5000 and a listener that records touch, range and release
 * calls. xOf turns a time into a screen x so each drag starts on a handle.
 */
package com.jalvomex.editor.slideshow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class StickerTimelineViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StickerTimelineView view;
    private MediaDatabase database;
    private FxStickerEntity sticker;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = tmp.newFile("clip.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        database = new MediaDatabase(tmp.getRoot().getAbsolutePath(), "project");
        assertEquals(0, database.addClip(picture.getAbsolutePath()));
        // Both duration and endTime are set so that the clip, and therefore the timeline, spans
        // 10000 ms.
        database.getClipArray().get(0).duration = 10000;
        database.getClipArray().get(0).endTime = 10000;

        view = new StickerTimelineView(activity);
        activity.setContentView(view);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 140);
        view.onWindowFocusChanged(true);
        view.setDatabaseAndDuration(database, 10000);

        sticker = new FxStickerEntity();
        sticker.id = 1;
        sticker.gVideoStartTime = 2000;
        sticker.gVideoEndTime = 5000;
        // The sticker goes into the database's own list, which the view reads. Later tests check
        // it is still the same object after a drag.
        database.getStickerList().add(sticker);
        view.setOnTimelineListener(new StickerTimelineView.TimelineListener() {
            @Override
            public void onTimelineTouched(StickerTimelineView tv) {
                heard.add("touched");
            }

            @Override
            public void onTimeChanged(int ms) {
            }

            @Override
            public void onStickerSelected(FxStickerEntity s) {
            }

            @Override
            public void onHandleReleased(int type, FxStickerEntity s) {
                heard.add("released " + type + " " + s.gVideoStartTime + "-" + s.gVideoEndTime);
            }

            @Override
            public void onStickerRangeChanged(int from, FxStickerEntity s) {
                heard.add("range " + from);
            }

            @Override
            public void onTimeSeek(boolean renderVideo, float timeSeconds) {
            }
        });
    }

    /** The screen x of a time on the timeline as it is scrolled now. */
    private float xOf(int msec) {
        // The current time sits at the middle of the view, and other times are offset by their
        // timeline distance from it. Example: after setTimelineByMsec(5000), xOf(5000) is width /
        // 2, provided getTimelineF matches msecToTimelineF(5000).
        return view.getWidth() / 2f - view.getTimelineF() + view.msecToTimelineF(msec);
    }

    /**
     * Drags at y = 70, the middle of the 140-pixel view. Four moves at quarter steps come 400 ms
     * apart, and the up follows at 2000 ms.
     */
    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 70, 0));
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE, x, 70, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, toX, 70, 0));
    }

    @Test
    public void mapsTimeToPositionAndBack() {
        assertNotNull(view.getMediaDatabase());
        // The assertions treat BaseTimelineView.msecPerFrame as the timeline length of one second:
        // 3000 ms maps to three times it, and back again.
        int perSecond = BaseTimelineView.msecPerFrame;
        assertEquals(perSecond * 3, view.msecToTimeline(3000));
        assertEquals(3000, view.timelineToMsec(perSecond * 3));
        view.setTimelineByMsec(4500);
        assertEquals(4500, view.getMsecForTimeline());
        // Float and integer conversion must agree: the rounded float position of 10000 ms, counted
        // from time 0, equals its integer position.
        assertEquals(view.msecToTimeline(10000), Math.round(view.timelineToMsec(0) + view.msecToTimelineF(10000)));
    }

    @Test
    public void draggingTheEndHandleReportsTheNewRange() {
        // The cursor sits on the sticker's end at 5000, so the end handle is at the view's center.
        // The drag moves it right by one second's width.
        view.setTimelineByMsec(5000);
        view.setCurStickerEntity(sticker);
        float from = xOf(5000);
        float step = view.msecToTimelineF(1000);
        drag(from, from + step);
        assertEquals(2000, sticker.gVideoStartTime);
        // A tolerance of 60 ms allows for touch pixels being rounded to time.
        assertEquals(6000, sticker.gVideoEndTime, 60);
        assertEquals("touched", heard.get(0));
        // The end handle reports as 1 in both the range and release calls. The first call is the
        // touch.
        assertEquals("range 1", heard.get(1));
        assertEquals("released 1 2000-" + sticker.gVideoEndTime, heard.get(heard.size() - 1));
    }

    @Test
    public void aStartDraggedPastTheEndStopsTheShortestSpanBefore() {
        // With the cursor at 3500, the start handle at 2000 is dragged far past the sticker's end.
        view.setTimelineByMsec(3500);
        view.setCurStickerEntity(sticker);
        float from = xOf(2000);
        drag(from, view.getWidth() - 10);
        assertEquals(5000, sticker.gVideoEndTime);
        // The start stops clipMinMsec before the unchanged end.
        assertEquals(5000 - BaseTimelineView.clipMinMsec, sticker.gVideoStartTime);
        assertSame(sticker, database.getStickerList().get(0));
        assertEquals("released 0 " + sticker.gVideoStartTime + "-5000", heard.get(heard.size() - 1));
    }

    @Test
    public void anEndDraggedPastTheTimelineStopsAtItsEnd() {
        // A sticker near the end of the timeline has its end dragged far to the right, so the end
        // clamps to the 10000 ms duration and the start stays put.
        sticker.gVideoStartTime = 9000;
        sticker.gVideoEndTime = 9800;
        view.setTimelineByMsec(9800);
        view.setCurStickerEntity(sticker);
        float from = xOf(9800);
        drag(from, view.getWidth() - 10);
        assertEquals(9000, sticker.gVideoStartTime);
        assertEquals(10000, sticker.gVideoEndTime);
    }
}
