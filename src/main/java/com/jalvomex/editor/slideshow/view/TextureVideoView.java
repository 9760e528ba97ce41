package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video (a file or a web address) on a TextureView, so it can sit inside other views;
 * the listener hears when it is ready, done, or failed.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface VideoPlayerListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    private MediaPlayer player;
    private String source;
    private boolean prepared;
    private boolean looping;
    private boolean startWhenPrepared;
    private Surface surface;
    private VideoPlayerListener listener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public boolean hasDataSource() {
        return source != null;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Loads the video in the background; onPrepared tells when it can play. */
    public void setDataSource(String path) {
        stopPlayback();
        source = path;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setLooping(looping);
                if (listener != null) {
                    listener.onPrepared();
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                return true;
            }
        });
        try {
            player.setDataSource(path);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null && prepared) {
            player.setLooping(looping);
        }
    }

    /** Plays now, or as soon as the video is ready. */
    public void start() {
        if (player != null && prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        source = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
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
        if (player != null) {
            player.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
