/*
 * Robolectric tests that host each timeline view in a plain activity at full screen width and 140
 * px high, over a one-clip project that lasts 10 s, with 5000 ms scrolled under the centre line.
 * Each drag test adds one item to the matching list in the database before lay hands the database
 * over. It then attaches a listener that appends "moving N" or "released N" to heard, selects the
 * item and drags its end handle. The frame tests swap in a slow retriever or single-colour
 * pictures and set a main-looper handler. They poll the view's three done flags, then read pixel
 * colours out of frameBitmaps.
 */
package com.jalvomex.editor.slideshow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.editor.slideshow.entity.FxU3DEntity;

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
import org.robolectric.annotation.GraphicsMode;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Each timeline view shows its items over the clips' frames: a drag of the end handle of the
 * selected item moves its end by the time the finger covered (a voice recording moves whole) and
 * is reported while it moves and when it is let go.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineViewsTest {

    /**
     * Gives each test a fresh folder for its pictures and project root, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Hosts the view through setContentView, so the view has a window and resources to measure
     * against.
     */
    private Activity activity;
    /**
     * Built anew in setUp for each test; views read clips and item lists from it only when lay
     * passes it to them.
     */
    private MediaDatabase database;
    /**
     * Filled by the listeners in call order; JUnit creates a new test instance per method, so it
     * starts empty in every test.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through create, start and resume, so it can take a content
        // view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = tmp.newFile("clip.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            // A real, decodable 64 x 64 PNG, so addClip has an image file to add.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        database = new MediaDatabase(tmp.getRoot().getAbsolutePath(), "project");
        // Setup fails at once unless addClip returns 0; the lines below then edit the clip at
        // index 0.
        assertEquals(0, database.addClip(picture.getAbsolutePath()));
        // Duration and end time are both set to 10000 ms, which matches the default length lay
        // passes to the view.
        database.getClipArray().get(0).duration = 10000;
        database.getClipArray().get(0).endTime = 10000;
    }

    /**
     * Uses 10000 ms, the clip length set in setUp, so view and database agree on the project
     * length.
     */
    private <T extends BaseTimelineView> T lay(T view) {
        return lay(view, 10000);
    }

    /**
     * Steps run in a fixed order: attach, measure and lay out at an exact size, deliver focus,
     * then set data and scroll. The fixed 140 px height is what the frame size in the picture
     * tests is based on.
     */
    private <T extends BaseTimelineView> T lay(T view, int duration) {
        activity.setContentView(view);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 140);
        // The focus handler is invoked directly rather than through a real window focus change.
        view.onWindowFocusChanged(true);
        view.setDatabaseAndDuration(database, duration);
        // Puts 5000 ms under the centre line; the drag tests rely on this, because their items end
        // at 5000 ms and the touch starts at width / 2.
        view.setTimelineByMsec(5000);
        return view;
    }

    /** Drags from the item's end (5000 ms, under the centre line) one second to the right. */
    private void dragEndOneSecond(BaseTimelineView view) {
        // The centre line of the view, where the selected item's end sits after lay.
        float from = view.getWidth() / 2f;
        // The view converts 1000 ms to pixels with its own scale, so the drag covers exactly one
        // second at whatever width the screen has.
        float to = from + view.msecToTimelineF(1000);
        long t = SystemClock.uptimeMillis();
        // The y of 70 is half of the 140 px height, keeping every event inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 70, 0));
        // Four MOVE events, 400 ms apart, each a further quarter of the span (step i sits at from
        // + span * i / 4), so the view reports moving several times before the UP.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 4, 70, 0));
        }
        // The UP comes at t + 2000 ms at the final x, which ends the drag and should fire the
        // release callback.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, to, 70, 0));
    }

    /**
     * The moving report may come anywhere in the list, but the release must be the last callback
     * heard. On failure the first assertion shows the whole list.
     */
    private void assertReported(String moving, String released) {
        assertTrue(heard.toString(), heard.contains(moving));
        // If nothing was heard, get(-1) throws an index exception instead of an assertion failure.
        assertEquals(released, heard.get(heard.size() - 1));
    }

    @Test
    public void gifTimeline() {
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.gVideoStartTime = 2000;
        sticker.gVideoEndTime = 5000;
        // The sticker is added before lay, because the view only reads the database in
        // setDatabaseAndDuration.
        database.getGifStickerList().add(sticker);
        GifTimelineView view = lay(new GifTimelineView(activity));
        view.setOnTimelineListener(new GifTimelineView.TimelineListener() {
            public void onTouchDown(GifTimelineView timeline) {
            }

            public void onSeek(boolean isFinished, float time) {
            }

            public void onTimeChanged(int current) {
            }

            public void onStickerTrimming(int side, FxStickerEntity s) {
                heard.add("moving " + side);
            }

            public void onStickerTrimmed(int side, FxStickerEntity s) {
                heard.add("released " + side);
            }

            public void onStickerSelected(FxStickerEntity s) {
            }
        });
        // Selecting the sticker is what makes its handles draggable; the drag starts on its end at
        // 5000 ms.
        view.setCurStickerEntity(sticker);
        dragEndOneSecond(view);
        // Dragging the end leaves the start untouched: the start stays at 2000 and the end moves
        // to 6000, within 60 ms to allow for the pixel-to-ms rounding.
        assertEquals(2000, sticker.gVideoStartTime);
        assertEquals(6000, sticker.gVideoEndTime, 60);
        // Side 1 is the value the end handle reports, both while it moves and on release.
        assertReported("moving 1", "released 1");
    }

    @Test
    public void drawTimeline() {
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.gVideoStartTime = 2000;
        sticker.gVideoEndTime = 5000;
        database.getDrawStickerList().add(sticker);
        DrawStickerTimelineView view = lay(new DrawStickerTimelineView(activity));
        view.setOnTimelineListener(new DrawStickerTimelineView.TimelineListener() {
            public void onTimelineAttached(DrawStickerTimelineView timelineView) {
            }

            // In this view, onStickerResized is the release report and onStickerTrimmed the moving
            // one, the reverse of the names in the GIF view's listener.
            public void onStickerResized(int side, FxStickerEntity s) {
                heard.add("released " + side);
            }

            public void onTimelineScrolled(int localVideoTime) {
            }

            public void onStickerSelected(FxStickerEntity s) {
            }

            public void onStickerTrimmed(int side, FxStickerEntity s) {
                heard.add("moving " + side);
            }

            public void onSeek(boolean updateSeekBar, float time) {
            }
        });
        view.setCurStickerEntity(sticker);
        dragEndOneSecond(view);
        assertEquals(2000, sticker.gVideoStartTime);
        assertEquals(6000, sticker.gVideoEndTime, 60);
        assertReported("moving 1", "released 1");
    }

    @Test
    public void effectTimeline() {
        FxU3DEntity fx = new FxU3DEntity();
        fx.gVideoStartTime = 2000;
        fx.gVideoEndTime = 5000;
        // The seconds fields are set to match the millisecond times (2 s and 5 s), but only the
        // millisecond times are checked.
        fx.startTime = 2f;
        fx.endTime = 5f;
        database.addFxU3DEntity(fx);
        FxTimelineView view = lay(new FxTimelineView(activity));
        view.setOnTimelineListener(new FxTimelineView.OnTimelineListener() {
            public void onTimelineOffsetChanged(float timeline) {
            }

            public void onEntitySelected(FxU3DEntity param) {
            }

            public void onTimelineTouched(FxTimelineView timeline) {
            }

            public void onEdgeDragging(int side, FxU3DEntity entity) {
                heard.add("moving " + side);
            }

            public void onEdgeDragEnd(int side, FxU3DEntity entity) {
                heard.add("released " + side);
            }

            public void onTimelineSeek(boolean complete, float seekTime) {
            }
        });
        view.setCurFxU3DEntity(fx);
        dragEndOneSecond(view);
        assertEquals(2000, fx.gVideoStartTime);
        assertEquals(6000, fx.gVideoEndTime, 60);
        assertReported("moving 1", "released 1");
    }

    @Test
    public void textTimeline() {
        TextEntity text = new TextEntity();
        text.gVideoStartTime = 2000;
        text.gVideoEndTime = 5000;
        database.getTextList().add(text);
        TextTimelineView view = lay(new TextTimelineView(activity));
        view.setOnTimelineListener(new TextTimelineView.OnTimelineListener() {
            public void onTimelineTouched(TextTimelineView timeLine) {
            }

            public void onScrollTimeline(float time) {
            }

            public void onEntitySelected(TextEntity entity) {
            }

            public void onSeekRequested(boolean autoPlay, float time) {
            }

            // Here the side arrives as the parameter named type.
            public void onEntityTimeChanging(int type, TextEntity entity) {
                heard.add("moving " + type);
            }

            public void onEntityTimeChanged(int type, TextEntity entity) {
                heard.add("released " + type);
            }
        });
        view.setCurTextEntity(text);
        dragEndOneSecond(view);
        assertEquals(2000, text.gVideoStartTime);
        assertEquals(6000, text.gVideoEndTime, 60);
        assertReported("moving 1", "released 1");
    }

    @Test
    public void voiceTimeline() {
        SoundEntity voice = new SoundEntity();
        voice.gVideoStartTime = 2000;
        voice.gVideoEndTime = 5000;
        // The length equals end minus start (5000 - 2000), which the view keeps when the handle
        // moves.
        voice.duration = 3000;
        database.getVoiceList().add(voice);
        VoiceTimelineView view = lay(new VoiceTimelineView(activity));
        view.setOnTimelineListener(new VoiceTimelineView.OnTimelineListener() {
            public void onTouchDown(VoiceTimelineView voiceTimeline) {
            }

            public void onTimelineChanged(int msec) {
            }

            public void onSeekRequested(boolean release, float seconds) {
            }

            public void onSoundSelected(SoundEntity entity) {
            }

            public void onHandleMoved(int side, SoundEntity entity) {
                heard.add("moving " + side);
            }

            public void onHandleReleased(int side, SoundEntity entity) {
                heard.add("released " + side);
            }
        });
        view.setCurSoundEntity(voice);
        dragEndOneSecond(view);
        // a recording keeps its length: the handle moves the whole of it
        assertEquals(3000, voice.gVideoStartTime, 60);
        assertEquals(6000, voice.gVideoEndTime, 60);
        assertReported("moving 1", "released 1");
    }

    /** A retriever that, as on a phone, takes a while (a real sleep) to open a file. */
    static class SlowRetriever extends MediaMetadataRetriever {
        /**
         * Set by setDataSource, so each frame is coloured by the file opened most recently on this
         * retriever. If two loads share it and interleave, a frame gets the other clip's colour.
         */
        private String path;

        @Override
        public void setDataSource(String path) {
            this.path = path;
            try {
                // The 100 ms wait widens the gap between opening a file and reading its frame,
                // which is where interleaved loads would mix up clips.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The override cannot declare InterruptedException, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        @Override
        public Bitmap getFrameAtTime(long timeUs) {
            // Every frame is 300 x 300 whatever the time asked: red for "a.mp4", blue for any
            // other path.
            Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            frame.eraseColor(path.equals("a.mp4") ? Color.RED : Color.BLUE);
            return frame;
        }
    }

    /**
     * Native graphics mode runs the real bitmap code, so the colours written by eraseColor can be
     * read back with getPixel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void framesOfTwoVideosLoadedAtOnceComeFromTheirOwnClip() throws Exception {
        // Adding the same picture again gives the project a second clip; setup fails unless
        // addClip returns 0.
        assertEquals(0, database.addClip(database.getClipArray().get(0).path));
        for (int i = 0; i < 2; i++) {
            // Clip 0 lasts 4000 ms and clip 1 lasts 6000 ms (4000 + 2000 * 1), together the 10000
            // ms that lay uses.
            database.getClipArray().get(i).duration = 4000 + 2000 * i;
            database.getClipArray().get(i).endTime = 4000 + 2000 * i;
        }
        // The view is laid out while both clips are still pictures; only after that are they
        // turned into videos whose paths SlowRetriever knows.
        TextTimelineView view = lay(new TextTimelineView(activity));
        for (int i = 0; i < 2; i++) {
            database.getClipArray().get(i).mediaType = VideoEditData.VIDEO_TYPE;
            database.getClipArray().get(i).path = i == 0 ? "a.mp4" : "b.mp4";
        }
        // Replaces the view's own retriever, so every video frame comes from SlowRetriever.
        view.metadataRetriever = new SlowRetriever();
        // Setting the handler is the step the test uses to let the frame loading run.
        view.setMEventHandler(new Handler(Looper.getMainLooper()));
        // Polls every 50 ms for up to 200 rounds (10 s) until all three loading flags are set. On
        // timeout it goes on, and the colour checks then decide.
        for (int i = 0; i < 200 && !(view.firstThreadDone && view.secondThreadDone && view.thirdThreadDone); i++) {
            Thread.sleep(50);
        }
        // frame 1 (2-4 s) is the first video's, frames 2-4 (4-10 s) the second's
        assertEquals(Color.RED, view.frameBitmaps.get(1).getPixel(5, 5));
        // Starts at index 2 and runs to frameCount, so every frame from 4 s on must be blue.
        for (int i = 2; i < view.frameCount; i++) {
            assertEquals(Color.BLUE, view.frameBitmaps.get(i).getPixel(5, 5));
        }
    }

    /** A picture of one colour; in the 140 px high view a frame is 120 x 126. */
    private String picture(String name, int width, int height, int color) throws Exception {
        // newFile throws if the name already exists in this test's folder, so each name is used
        // once per test.
        File picture = tmp.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return picture.getAbsolutePath();
    }

    /**
     * Same start-and-poll steps as the two-video test: the handler lets loading run, then it waits
     * up to 10 s for the three done flags.
     */
    private void loadFrames(BaseTimelineView view) throws Exception {
        view.setMEventHandler(new Handler(Looper.getMainLooper()));
        for (int i = 0; i < 200 && !(view.firstThreadDone && view.secondThreadDone && view.thirdThreadDone); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void firstFrameOfAPictureShapedLikeTheFrameIsKept() throws Exception {
        // half of 240 x 252 is the frame itself
        database.getClipArray().get(0).path = picture("frame-shaped.png", 240, 252, Color.RED);
        TextTimelineView view = lay(new TextTimelineView(activity));
        // This frame was loaded during lay, before any handler was set; it must still be a live
        // bitmap.
        assertFalse(view.frameBitmaps.get(0).isRecycled());
    }

    @Test
    public void framesLoadedFromAPictureShapedLikeTheFrameAreKept() throws Exception {
        database.getClipArray().get(0).path = picture("frame-shaped.png", 240, 252, Color.RED);
        // Both the clip and the view get 9992 ms, so they agree on the length that decides the
        // last slot's width.
        database.getClipArray().get(0).duration = 9992;
        database.getClipArray().get(0).endTime = 9992;
        // 9992 ms leaves 119.52 px, a last slot as wide as a frame
        TextTimelineView view = lay(new TextTimelineView(activity), 9992);
        loadFrames(view);
        // Starts at 1 because frame 0 comes from lay and is checked by the test above.
        for (int i = 1; i < view.frameCount; i++) {
            assertFalse("frame " + i, view.frameBitmaps.get(i).isRecycled());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void framesOfAPictureAsHighAsTheFrameAreLoaded() throws Exception {
        // The first clip is a 300 x 300 red picture, a different shape from the frame.
        database.getClipArray().get(0).path = picture("red.png", 300, 300, Color.RED);
        // 240 x 126 covers the frame unscaled
        assertEquals(0, database.addClip(picture("blue.png", 240, 126, Color.BLUE)));
        for (int i = 0; i < 2; i++) {
            // As in the two-video test: the first clip lasts 4000 ms and the second 6000 ms.
            database.getClipArray().get(i).duration = 4000 + 2000 * i;
            database.getClipArray().get(i).endTime = 4000 + 2000 * i;
        }
        TextTimelineView view = lay(new TextTimelineView(activity));
        loadFrames(view);
        // frames 2-4 (4-10 s) are the second picture's
        for (int i = 2; i < view.frameCount; i++) {
            assertEquals("frame " + i, Color.BLUE, view.frameBitmaps.get(i).getPixel(5, 5));
        }
    }
}
