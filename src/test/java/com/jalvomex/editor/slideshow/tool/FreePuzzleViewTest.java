package com.jalvomex.editor.slideshow.tool;

import static org.junit.Assert.assertEquals;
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
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FreePuzzleView(activity);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        view.setCellChangeListener(new FreePuzzleView.CellChangeListener() {
            @Override
            public void onCellChanged(int mode, Matrix matrix, float dx, float dy, float sx, float sy, float degrees,
                                      float[] corners, float centerX, float centerY, float rotationChange, double cos,
                                      float zoom, boolean isFinish) {
                heard.add("changed " + mode + " " + Math.round(centerX) + "," + Math.round(centerY) + " x" + Math.round(sx * 10) / 10f);
            }

            @Override
            public void onCellChangeEnd(int mode, Matrix matrix, float dx, float dy, float scale, float centerX,
                                        float centerY, boolean isOverscroll, boolean isFinish) {
                heard.add("end " + mode + " " + Math.round(centerX) + "," + Math.round(centerY) + " x" + Math.round(scale * 10) / 10f);
            }

            @Override
            public void onMoveDrag(boolean start) {
                heard.add("moveDrag " + start);
            }

            @Override
            public void onCellDown() {
            }

            @Override
            public void onCellUp() {
            }

            @Override
            public void onCellSelect(float x, float y) {
                heard.add("select " + Math.round(x) + "," + Math.round(y));
            }

            @Override
            public void onDragSelectChanged(boolean dragSelect) {
                heard.add("dragSelect " + dragSelect);
            }
        });
        view.setTokenList("FreePuzzleViewFxStickerEntity");
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tokenIsCentredMovedAndScaledAndReportsTheGesture() {
        PuzzleToken token = view.addToken("s", new int[]{0, 0, 100, 80}, 1);
        final List<PointF> matrixCenters = new ArrayList<>();
        final PuzzleToken t = token;
        token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
            @Override
            public void onMatrixChanged(float[] values, Matrix matrix) {
                matrixCenters.add(t.getCenter());
            }
        });
        assertEquals(300f, token.getCenter().x, 0.01f);
        assertEquals(200f, token.getCenter().y, 0.01f);

        // one finger inside the token moves it
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 340, 230);
        touch(MotionEvent.ACTION_UP, 340, 230);
        assertEquals(340f, token.getCenter().x, 0.01f);
        assertEquals(230f, matrixCenters.get(matrixCenters.size() - 1).y, 0.01f);

        // the lower right handle (corner 390,270) scales about the centre
        touch(MotionEvent.ACTION_DOWN, 390, 270);
        touch(MotionEvent.ACTION_MOVE, 440, 310);
        touch(MotionEvent.ACTION_UP, 440, 310);
        assertEquals(200f, token.getBounds().width(), 0.5f);
        assertEquals(340f, token.getCenter().x, 0.01f);

        assertEquals(java.util.Arrays.asList("changed 1 340,230 x1.0", "end 1 340,230 x1.0",
                "changed 3 340,230 x2.0", "end 3 340,230 x2.0"), heard);
    }

    @Test
    public void tapOutsideSelectsAndHandlesDeleteAndStartAMotionPath() {
        PuzzleToken token = view.addToken("s", new int[]{0, 0, 100, 80}, 1);
        final List<PuzzleToken> deleteAsked = new ArrayList<>();
        view.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
            @Override
            public void onTokenSelected(PuzzleToken t) {
                deleteAsked.add(t);
            }
        });
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        // upper left handle: delete request
        touch(MotionEvent.ACTION_DOWN, 250, 160);
        touch(MotionEvent.ACTION_UP, 250, 160);
        assertSame(token, deleteAsked.get(0));
        assertEquals(1, token.tokenType);
        // upper right handle switches drag select; the next move starts the path once
        touch(MotionEvent.ACTION_DOWN, 350, 160);
        touch(MotionEvent.ACTION_UP, 350, 160);
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 310, 200);
        touch(MotionEvent.ACTION_MOVE, 320, 200);
        touch(MotionEvent.ACTION_UP, 320, 200);
        view.finishDrag();
        assertEquals(java.util.Arrays.asList("select 50,50", "dragSelect true", "moveDrag true",
                "changed 1 310,200 x1.0", "changed 1 320,200 x1.0", "end 1 320,200 x1.0"), heard);
    }

    @Test
    public void tokensAreFoundByTypeTimeRangeAndPoint() {
        PuzzleToken first = view.addToken("s", new int[]{0, 0, 100, 80}, 1);
        first.setId(7);
        first.setTimeRange(1000, 3000);
        PuzzleToken second = view.addToken("s", new int[]{0, 0, 100, 80}, 1);
        second.setId(8);
        second.setTimeRange(2000, 5000);
        FreePuzzleView.TokenList list = view.getTokenList();

        // the range is half open: shown from start up to, not including, the end
        assertSame(first, list.findTokenAtTime(1, 1000));
        assertSame(second, list.findTokenAtTime(1, 3000));
        assertNull(list.findTokenAtTime(1, 5000));
        assertNull(list.findTokenAtTime(0, 2500));
        // overlapping tokens: the asked id wins, else the topmost
        assertSame(first, list.findTokenAt(1, 7, 2500, 300, 200));
        assertSame(second, list.findTokenAt(1, 99, 2500, 300, 200));
        assertNull(list.findTokenAt(1, 7, 2500, 10, 10));

        list.selectToken(1, 7);
        assertSame(first, list.getCurrentToken());
        assertSame(first, list.findTokenAt(1, 99, 2500, 300, 200));
        list.removeToken(first);
        assertNull(list.getCurrentToken());
        assertSame(second, list.findTokenAtTime(1, 2500));
    }
}
