/*
 * Stand-in for DefMediaPlayer of the VLC-based player library (org.stagex.danmaku): its player on
 * Android's own android.media.MediaPlayer, with the library's listener types and a progress timer.
 */
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Wraps one android.media.MediaPlayer behind AbsMediaPlayer and passes each native callback on
 * with this wrapper as the player. A main-looper Handler ticks every 500 ms and reports position
 * and duration to the progress listener while playing. A tick with no listener set stops posting
 * further ticks. start() re-arms that tick unless setTimerStop(true) came first, and release()
 * cancels it.
 */
public class DefMediaPlayer extends AbsMediaPlayer {
    /** How often OnProgressUpdateListener hears the position while playing. */
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler timer = new Handler(Looper.getMainLooper());
    private OnProgressUpdateListener progressListener;
    private boolean timerStopped = false;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (timerStopped || progressListener == null) {
                return;
            }
            if (isPlaying()) {
                progressListener.onProgressUpdate(DefMediaPlayer.this, getCurrentPosition(), getDuration());
            }
            timer.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
        setTimerStop(timerStopped);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        timer.removeCallbacks(progressTick);
        player.release();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    public void setFrameGrabMode(int mode) {
    }

    @Override
    public void setTimerStop(boolean stop) {
        timerStopped = stop;
        timer.removeCallbacks(progressTick);
        if (!stop) {
            timer.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : (mp, w, h) -> listener.onVideoSizeChangedListener(this, w, h));
    }
}
