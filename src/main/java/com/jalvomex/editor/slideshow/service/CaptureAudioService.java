/*
 * Plays one chosen sound through a single MediaPlayer and reports its state in static flags shared
 * with its callers: setSound picks the sound, prepare opens it, play and pause drive it, and
 * release frees it. Each path that drops the player clears isPlaying and isPrepared, and release
 * also sets isStopped.
 */
package com.jalvomex.editor.slideshow.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Bound service that plays the background music chosen on the camera screen while a clip is recorded.
 * The camera waits for isBound and isPrepared before it starts the recorder and play().
 */
public class CaptureAudioService extends Service {
    /**
     * Static, so these flags hold whatever the last call on any instance left and can be read
     * without a binding.
     */
    public static boolean isBound = false;
    public static boolean isPrepared = false;
    public static boolean isPlaying = false;
    public static boolean isStopped = true;

    public class LocalBinder extends Binder {
        public CaptureAudioService getService() {
            return CaptureAudioService.this;
        }
    }

    private SoundEntity sound = null;
    private MediaPlayer mediaPlayer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void setSound(SoundEntity sound) {
        this.sound = sound;
    }

    /** Opens the sound at its start_time, looping when isLoop. */
    public synchronized void prepare() {
        // Drops any earlier player first, so a second prepare never leaves two players open; with
        // no sound it ends with isPrepared false.
        closePlayer();
        if (sound == null) {
            return;
        }
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(sound.path);
            mp.setLooping(sound.isLoop);
            mp.prepare();
            // The seek comes after prepare because MediaPlayer rejects seeking before it is
            // prepared; a start_time of 2500 begins playback 2.5 s into the file.
            mp.seekTo(sound.start_time);
            mediaPlayer = mp;
            isPrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            // mediaPlayer stays null on failure, so later play and pause calls do nothing.
            isPrepared = false;
        }
    }

    public synchronized void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
            isStopped = false;
        }
    }

    public synchronized void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        isPlaying = false;
    }

    public synchronized void release() {
        closePlayer();
        isStopped = true;
    }

    private void closePlayer() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; it is ignored so that
                // release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        isPrepared = false;
    }
}
