/*
 * Plays one video path on a TextureView's surface through a MediaPlayer that is created on demand.
 * setDataSource stores the path and releases any old player. start opens the player and prepares
 * it asynchronously, and the prepared callback calls start again when play was asked for. The
 * state field tracks the player's stage, is updated by the MediaPlayer callbacks and gates every
 * control call. The surface and the player can appear in either order, and whichever comes second
 * attaches the surface to the player.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A video view on a TextureView (so it can sit in dialogs and scroll): plays one file or URL with
 * a MediaPlayer that is prepared on the first start, and reports prepared, completion and error to
 * its {@link VideoPlayerListener}.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface VideoPlayerListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    /**
     * STATE_ERROR is -1, outside the 0..5 run; isPrepared counts PREPARED, PLAYING, PAUSED and
     * COMPLETED as ready for player calls.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;

    private String dataSource;
    private MediaPlayer player;
    private Surface surface;
    private VideoPlayerListener listener;
    private int state = STATE_IDLE;
    /**
     * Set by start before the player is ready and read in the prepared callback; pause and
     * stopPlayback clear it so a pending start is dropped.
     */
    private boolean playWhenPrepared;
    private boolean looping;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Releasing first means the old player never goes on playing the previous path; the new path
     * is opened only on the next start.
     */
    public void setDataSource(String path) {
        stopPlayback();
        dataSource = path;
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    public boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** Plays; before the player is prepared this prepares it and plays once it is. */
    public void start() {
        // Once prepared, including after completion, start goes straight to the player.
        if (isPrepared()) {
            player.start();
            state = STATE_PLAYING;
            return;
        }
        playWhenPrepared = true;
        // In STATE_PREPARING only the flag is set, so a second start during preparing opens no
        // second player; after an error a new player is opened.
        if (state == STATE_IDLE || state == STATE_ERROR) {
            openVideo();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPrepared()) {
            if (player.isPlaying()) {
                player.pause();
            }
            state = STATE_PAUSED;
        }
    }

    public void seekTo(int msec) {
        if (isPrepared()) {
            player.seekTo(msec);
        }
    }

    /** Releases the player; the data source is kept, so a later start prepares it again. */
    public void stopPlayback() {
        playWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
    }

    private void openVideo() {
        // With no path nothing is opened and the state stays as it was, so start has only recorded
        // playWhenPrepared.
        if (dataSource == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The state is set before the listener runs, so the listener sees isPrepared true;
                // the check below then skips start if the listener paused or stopped playback
                // meanwhile.
                state = STATE_PREPARED;
                if (listener != null) {
                    listener.onPrepared();
                }
                if (playWhenPrepared && state == STATE_PREPARED) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_COMPLETED;
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                if (listener != null) {
                    listener.onError();
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(dataSource);
            player.setLooping(looping);
            if (surface != null) {
                player.setSurface(surface);
            }
            // The state becomes PREPARING just before prepareAsync; a failure in setDataSource or
            // setLooping goes to the catch block and sets ERROR instead.
            state = STATE_PREPARING;
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            state = STATE_ERROR;
            if (listener != null) {
                listener.onError();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface may arrive after the player was opened; in that case it is attached here.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the surface is released; returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
