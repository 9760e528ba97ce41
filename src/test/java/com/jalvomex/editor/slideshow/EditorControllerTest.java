/*
 * Drives EditorController and VideoPlayer under Robolectric over a three-clip project of 2 s, 3 s
 * and 1 s (6 s in all), moving the main looper's clock with idleFor. The player reports to a
 * Handler: what 3 carries cur_time and total_time in seconds, and what 0 marks the end of
 * playback. The tests call setMediaDatabase, then prepare, then play, and check that time advances
 * through the clips in order, that pause freezes the clock, that play at the end starts again from
 * 0, and how a time maps to a clip index.
 */
package com.jalvomex.editor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayer;

/** Playing a project's timeline through EditorController and the player, as the preview screens do. */
@RunWith(RobolectricTestRunner.class)
public class EditorControllerTest {

    /**
     * Durations are given in ms, while the controller reports seconds: 2000 ms becomes 2f.
     */
    static MediaClip clip(String path, int type, int durationMs) {
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.mediaType = type;
        clip.duration = durationMs;
        return clip;
    }

    /** Image 2 s, video 3 s, image 1 s. */
    static MediaDatabase project(String... paths) {
        MediaDatabase db = new MediaDatabase("", "");
        db.getClipArray().add(clip(paths[0], VideoEditData.IMAGE_TYPE, 2000));
        db.getClipArray().add(clip(paths[1], VideoEditData.VIDEO_TYPE, 3000));
        db.getClipArray().add(clip(paths[2], VideoEditData.IMAGE_TYPE, 1000));
        return db;
    }

    @Test
    public void playingAdvancesTheClockThroughEachClipToCompletion() {
        final List<Float> times = new ArrayList<Float>();
        final List<Integer> completed = new ArrayList<Integer>();
        // A one-element holder lets the handler, which is built before the controller, reach it
        // once it is assigned.
        final EditorController[] controller = new EditorController[1];
        final List<Integer> clipChanges = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    float t = msg.getData().getFloat("cur_time");
                    assertEquals(6f, msg.getData().getFloat("total_time"), 0.001f);
                    times.add(t);
                    int index = controller[0].getClipIndex(t);
                    // Adds an index only when it differs from the last one, so clipChanges lists
                    // each clip entered, in playing order.
                    if (clipChanges.isEmpty() || clipChanges.get(clipChanges.size() - 1) != index) {
                        clipChanges.add(index);
                    }
                } else if (msg.what == 0) {
                    completed.add(1);
                }
            }
        };
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), handler);
        controller[0] = new EditorController(RuntimeEnvironment.getApplication(), player, handler);
        controller[0].setMediaDatabase(project("/a.jpg", "/b.mp4", "/c.jpg"));
        assertEquals(6f, controller[0].getTimeline().getTotalDuration(), 0.001f);
        // Clip 1 was given VIDEO_TYPE and comes back as MediaType.Video.
        assertEquals(MediaType.Video, controller[0].getClipInfo(1).type);

        controller[0].prepare(true, 0);
        player.play();
        // After 3 s of looper time from 0, the clock should be just past 2.5 s and at most 3.0 s,
        // inside clip 1, which covers 2 to 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isPlaying());
        float halfway = player.getRenderTime();
        assertTrue("clock moved: " + halfway, halfway > 2.5f && halfway <= 3.0f);
        // Progress times must never go backwards.
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.get(i) >= times.get(i - 1));
        }

        // Four more seconds passes the 6 s end: time stops at exactly 6, exactly one completion
        // message arrives, and playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(6f, player.getRenderTime(), 0.001f);
        assertEquals(1, completed.size());
        assertTrue(!player.isPlaying());
        // Image, video, image are entered as 0, 1, 2, with no clip skipped or revisited.
        assertEquals(List.of(0, 1, 2), clipChanges);
    }

    @Test
    public void pauseStopsTheClockAndPlayAfterTheEndStartsAgain() {
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), null);
        // The screens put their start time on the player before they build the controller; prepare keeps it.
        player.setRenderTime(2f);
        EditorController controller = new EditorController(RuntimeEnvironment.getApplication(), player, null);
        controller.setMediaDatabase(project("/a.jpg", "/b.mp4", "/c.jpg"));
        controller.prepare(true, 0);
        assertEquals(2f, player.getRenderTime(), 0.001f);
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Starting at 2 s and playing 1 s puts the clock near 3 s; the next two seconds of looper
        // time must not move it.
        player.pause();
        float paused = player.getRenderTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, player.getRenderTime(), 0.001f);

        // At the 6 s end, play restarts from 0 instead of completing at once.
        player.setRenderTime(6f);
        player.play();
        assertEquals(0f, player.getRenderTime(), 0.001f);
    }

    @Test
    public void timelinePositionMapsToClipIndex() {
        // A null player and handler are enough for mapping times; with no project there is no
        // clip, so the index is -1.
        EditorController controller = new EditorController(RuntimeEnvironment.getApplication(), null, null);
        assertEquals(-1, controller.getClipIndex(0f));
        controller.setMediaDatabase(project("/a.jpg", "/b.mp4", "/c.jpg"));
        // Times are clamped: anything below 0 gives the first clip, and anything past the 6 s end
        // gives the last.
        assertEquals(0, controller.getClipIndex(-1f));
        assertEquals(0, controller.getClipIndex(0f));
        assertEquals(0, controller.getClipIndex(1.999f));
        // A boundary belongs to the next clip: clip 0 covers [0, 2), so 2 s is the start of clip
        // 1.
        assertEquals(1, controller.getClipIndex(2f));
        assertEquals(2, controller.getClipIndex(5.5f));
        assertEquals(2, controller.getClipIndex(60f));
        // Clip 2 starts after 2 s + 3 s = 5 s.
        assertEquals(5f, controller.getClipStartTime(2), 0.001f);
        // Index 3 is past the last clip, so getClipInfo returns null rather than throwing.
        assertEquals(null, controller.getClipInfo(3));
    }
}
