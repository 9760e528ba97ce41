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

@RunWith(RobolectricTestRunner.class)
public class TrimToolSeekBarTest {

    private TrimToolSeekBar bar;
    private final List<String> heard = new ArrayList<>();
    private float left;
    private float usable;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new TrimToolSeekBar(activity);
        activity.setContentView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        left = 12 * activity.getResources().getDisplayMetrics().density;
        usable = 1000 - 2 * left;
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

    private float x(float value) {
        return left + usable * value;
    }

    private void touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 50, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void thumbsSelectTheRangeAndNeverCross() {
        bar.setTrimRange(2000, 8000, 10000);
        assertEquals(0.2f, bar.getMinValue(), 1e-4);
        assertEquals(0.8f, bar.getMaxValue(), 1e-4);

        touch(MotionEvent.ACTION_DOWN, x(0.2f));
        touch(MotionEvent.ACTION_MOVE, x(0.3f));
        // dragged past the end thumb, the start stops at the end
        touch(MotionEvent.ACTION_MOVE, x(0.95f));
        touch(MotionEvent.ACTION_UP, x(0.95f));
        // the end thumb cannot leave the bar
        touch(MotionEvent.ACTION_DOWN, x(0.8f));
        touch(MotionEvent.ACTION_MOVE, 2000);
        touch(MotionEvent.ACTION_UP, 2000);
        // a touch far from both thumbs moves nothing
        touch(MotionEvent.ACTION_DOWN, x(0.4f));
        touch(MotionEvent.ACTION_UP, x(0.4f));

        assertEquals(Arrays.asList("0 0 20-80", "2 0 30-80", "2 0 80-80", "1 -1 80-80",
                "0 1 80-80", "2 1 80-100", "1 -1 80-100", "0 -1 80-100", "1 -1 80-100"), heard);
    }

    @Test
    public void outsideTrimmingATouchSeeksWithinTheRange() {
        bar.setTrimRange(2000, 6000, 10000);
        bar.setTriming(false);
        touch(MotionEvent.ACTION_DOWN, x(0.3f));
        touch(MotionEvent.ACTION_DOWN, x(0.9f));
        assertEquals(Arrays.asList("seek 25"), heard);
        assertEquals(0.25f, bar.getProgress(), 1e-3);
    }
}
