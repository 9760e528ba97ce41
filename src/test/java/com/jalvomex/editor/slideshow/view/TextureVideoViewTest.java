/*
 * Runs TextureVideoView against Robolectric's shadow media player. A source registered with a
 * known length lets start prepare and play it, and the main looper is advanced by hand so that the
 * prepared and completion callbacks arrive in order. After stopPlayback, a second start checks
 * that the source is kept and prepared again.
 */
package com.jalvomex.editor.slideshow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TextureVideoViewTest {

    @Test
    public void firstStartPreparesThenPlaysToCompletion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://localhost/preview.mp4";
        // Registers the URL with a 2000 ms duration and a 10 ms preparation delay, so the shadow
        // player can play it without a network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 10));
        TextureVideoView video = new TextureVideoView(activity);
        final List<String> heard = new ArrayList<>();
        video.setListener(new TextureVideoView.VideoPlayerListener() {
            @Override
            public void onPrepared() {
                heard.add("prepared");
            }

            @Override
            public void onCompletion() {
                heard.add("completion");
            }

            @Override
            public void onError() {
                heard.add("error");
            }
        });
        video.setDataSource(url);
        assertTrue(video.hasDataSource());
        // start is called with no separate prepare step; the order of the recorded callbacks shows
        // that it prepares first.
        video.start();
        // 3000 ms covers the 10 ms preparation and the 2000 ms playback, so both callbacks have
        // fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        assertTrue(video.isPrepared());
        assertEquals(Arrays.asList("prepared", "completion"), heard);

        // stopping keeps the source: the next start prepares it again
        video.stopPlayback();
        video.start();
        // 100 ms is longer than the 10 ms preparation but shorter than the 2000 ms length, so only
        // a new prepared callback is expected, at index 2.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("prepared", heard.get(2));
    }
}
