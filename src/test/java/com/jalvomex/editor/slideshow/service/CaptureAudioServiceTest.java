/*
 * Takes CaptureAudioService through one full cycle on a sound registered with ShadowMediaPlayer.
 * After each step it reads the static isPrepared, isPlaying and isStopped flags, which are shared
 * by every instance and persist beyond a single call. The sound must be set and prepared before
 * play.
 */
package com.jalvomex.editor.slideshow.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The camera's background music: bound, prepared before recording, played, paused and released. */
@RunWith(RobolectricTestRunner.class)
public class CaptureAudioServiceTest {
    @Test
    public void preparesPlaysAndReleasesTheChosenSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/bg.mp3"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        CaptureAudioService created = Robolectric.buildService(CaptureAudioService.class).create().get();
        CaptureAudioService service = ((CaptureAudioService.LocalBinder) created.onBind(new Intent())).getService();
        // The sound covers render time 0–8000, is trimmed to 2000–8000 of the 8000 ms file, and
        // loops.
        service.setSound(AudioClipServiceTest.sound("/music/bg.mp3", 0, 8000, 2000, 8000, true));
        service.prepare();
        assertTrue(CaptureAudioService.isPrepared);
        service.play();
        assertTrue(CaptureAudioService.isPlaying);
        assertFalse(CaptureAudioService.isStopped);
        service.pause();
        assertFalse(CaptureAudioService.isPlaying);
        // After release, the state reads stopped and no longer prepared. Playing was already false
        // after pause.
        service.release();
        assertTrue(CaptureAudioService.isStopped);
        assertFalse(CaptureAudioService.isPrepared);
    }
}
