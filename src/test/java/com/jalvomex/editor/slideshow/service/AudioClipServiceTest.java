/*
 * Two sounds back the tests. The first is looped over render time 0–4000 ms and trimmed to
 * 1000–3000 within its file. The second plays once over 5000–9000 ms using its whole 10000 ms
 * file. Between 4000 and 5000 neither sound is active. ShadowMediaPlayer registers both paths as
 * 10-second media before the service is built, so its players can load them. The service itself is
 * reached through the binder it returns from onBind.
 */
package com.jalvomex.editor.slideshow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;

/**
 * The music service as the preview screens bind and drive it: it plays the sound lying at the render
 * time, follows seeks, pauses and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioClipServiceTest {
    AudioClipService service;

    /**
     * Builds a SoundEntity. start and end are render times in milliseconds, fileStart and fileEnd
     * mark the trim inside the file, and loop repeats that trim. CaptureAudioServiceTest reuses
     * this helper.
     */
    static SoundEntity sound(String path, int start, int end, int fileStart, int fileEnd, boolean loop) {
        SoundEntity s = new SoundEntity();
        s.path = path;
        s.gVideoStartTime = start;
        s.gVideoEndTime = end;
        s.start_time = fileStart;
        s.end_time = fileEnd;
        s.isLoop = loop;
        return s;
    }

    @Before
    public void setUp() {
        // MediaInfo(10000, 0) gives each file a duration of 10000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/b.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        AudioClipService created = Robolectric.buildService(AudioClipService.class).create().get();
        service = ((AudioClipService.AudioBinder) created.onBind(new Intent())).getService();
        ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();
        sounds.add(sound("/music/a.mp3", 0, 4000, 1000, 3000, true));
        sounds.add(sound("/music/b.mp3", 5000, 9000, 0, 10000, false));
        service.setSoundList(sounds);
    }

    @Test
    public void playsTheSoundAtTheRenderTimeFollowsSeekAndStops() {
        // Render time 500 falls inside the first sound's span, so play picks a.mp3.
        service.updateTime(500);
        service.play();
        assertEquals("/music/a.mp3", service.getCurrentPath());
        assertTrue(service.isPlaying());

        service.seekTo(6000, true);
        assertEquals("/music/b.mp3", service.getCurrentPath());
        assertTrue(service.isPlaying());

        // Time 4500 lies in the gap between the two spans, so no sound is current.
        service.seekTo(4500, true);
        assertNull(service.getCurrentPath());

        // Passing false moves to b.mp3 without starting playback.
        service.seekTo(7000, false);
        assertEquals("/music/b.mp3", service.getCurrentPath());
        assertFalse(service.isPlaying());

        service.stop();
        assertNull(service.getCurrentPath());
        assertFalse(service.isPlaying());
    }

    @Test
    public void filePositionLoopsWithinTheTrim() {
        AudioClipService.Track looped = service.trackAt(100);
        // Traced: render 500 is 500 ms into the span, plus the trim start of 1000, giving 1500.
        // Render 2500 is 2500 ms in, but the trim is only 2000 ms long, so it wraps to 500 and
        // again gives 1500. For the one-shot sound, 8000 − 5000 + 0 = 3000. At 9000 the second
        // sound has ended, so the end time is exclusive.
        assertEquals(1500, looped.filePosition(500));
        assertEquals(1500, looped.filePosition(2500));
        AudioClipService.Track once = service.trackAt(5000);
        assertEquals(3000, once.filePosition(8000));
        assertNull(service.trackAt(9000));
    }
}
