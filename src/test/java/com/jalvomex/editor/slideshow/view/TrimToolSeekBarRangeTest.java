package com.jalvomex.editor.slideshow.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The trim screens' thumbs: fractions of the video, the start never past the end, inside the bar. */
@RunWith(RobolectricTestRunner.class)
public class TrimToolSeekBarRangeTest {

    private TrimToolSeekBar bar;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new TrimToolSeekBar(activity);
        activity.setContentView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        bar.setSeekBarListener(new TrimToolSeekBar.OnTrimSeekListener() {
            @Override
            public void onSeek(TrimToolSeekBar seekBar, float position) {
                heard.add("seek " + Math.round(position * 100));
            }

            @Override
            public void onTrimChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int thumb, MotionEvent event) {
                heard.add(event.getActionMasked() + " " + thumb + " " + Math.round(minValue * 100) + "-" + Math.round(maxValue * 100));
            }
        });
    }

    /** The bar keeps a thumb's width (height / 5 = 20 px) at each side: value v sits at 20 + 960 v. */
    private void touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 50, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void thumbsStayInTheBarAndNeverCross() {
        bar.setTrimRange(2000, 8000, 10000);
        // the start thumb (left of 0.2) is dragged to 0.3, then past the end thumb
        touch(MotionEvent.ACTION_DOWN, 202);
        touch(MotionEvent.ACTION_MOVE, 298);
        touch(MotionEvent.ACTION_MOVE, 2000);
        touch(MotionEvent.ACTION_UP, 2000);
        // the end thumb (right of 0.8) is dragged below the start and out of the bar
        bar.setTrimRange(2000, 8000, 10000);
        touch(MotionEvent.ACTION_DOWN, 808);
        touch(MotionEvent.ACTION_MOVE, -100);
        touch(MotionEvent.ACTION_UP, -100);
        // a touch between the thumbs while trimming moves neither
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);

        assertEquals(Arrays.asList("0 0 20-80", "2 0 30-80", "2 0 80-80", "1 0 80-80",
                "0 1 20-80", "2 1 20-20", "1 1 20-20", "0 -1 20-20"), heard);
    }

    @Test
    public void outsideTrimmingATouchSeeksWithinTheKeptPart() {
        bar.setTrimRange(2000, 6000, 10000);
        bar.setTriming(false);
        touch(MotionEvent.ACTION_DOWN, 308);
        assertEquals(Arrays.asList("seek 25", "0 -1 20-60"), heard);
    }
}
