package com.jalvomex.editor.slideshow.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * The one music player of the material screens: loads a local file (ready at once) or a web
 * address (ready later), plays, pauses, seeks, and tells its listener how far playback is
 * (a fraction of the length, every 100 ms while playing), how much is buffered, and when it is
 * preparing, prepared and done.
 */
public class MaterialMusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    /** What the player tells; each method is optional. */
    public interface PlayerListener {
        default void onPlayProgress(MediaPlayer player, float progress) {
        }

        default void onBufferingUpdate(MediaPlayer player, int percent) {
        }

        default void onCompletion(MediaPlayer player) {
        }

        default void onPrepared(MediaPlayer player) {
        }

        default void onPreparing(MediaPlayer player) {
        }
    }

    private static final int PROGRESS_MS = 100;
    private static MaterialMusicPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerListener listener;
    private boolean prepared;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                int duration = player.getDuration();
                if (listener != null && duration > 0) {
                    listener.onPlayProgress(player, player.getCurrentPosition() / (float) duration);
                }
                handler.postDelayed(this, PROGRESS_MS);
            }
        }
    };

    public static synchronized MaterialMusicPlayer getInstance() {
        if (instance == null) {
            instance = new MaterialMusicPlayer();
        }
        return instance;
    }

    public static MaterialMusicPlayer getInstance(PlayerListener listener) {
        MaterialMusicPlayer manager = getInstance();
        manager.setPlayerListener(listener);
        return manager;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads a track: a local file is prepared and playing before this returns; online (a web
     * address) is prepared in the background and onPrepared tells when it is ready, for the
     * listener to play it.
     */
    public void loadMusic(String path, boolean online) {
        stop();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        prepared = false;
        try {
            player.setDataSource(path);
            if (listener != null) {
                listener.onPreparing(player);
            }
            if (online) {
                player.prepareAsync();
            } else {
                player.prepare();
                prepared = true;
                play();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progress);
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    public void play() {
        if (player != null && prepared) {
            player.start();
            handler.removeCallbacks(progress);
            handler.post(progress);
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(progress);
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    /** The track's length in milliseconds, 0 before it is prepared. */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /** Stops and frees the track. */
    public void stop() {
        handler.removeCallbacks(progress);
        if (player != null) {
            try {
                if (prepared) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                // not started
            }
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Stops the track and forgets the listener. */
    public void release() {
        stop();
        listener = null;
    }
}
