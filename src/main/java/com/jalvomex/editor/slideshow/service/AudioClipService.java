package com.jalvomex.editor.slideshow.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.jalvomex.editor.slideshow.EditorController;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;
import java.util.List;

import hl.productor.player.VideoPlayer;

/**
 * Bound service that plays the project's background music in step with the preview: each sound lies on
 * the timeline from gVideoStartTime to gVideoEndTime (ms) and plays its file from start_time (looping
 * within start_time..end_time when isLoop). The screen tells it the render time on every frame
 * (updatePosition) and after each seek (seekTo); the sound at that time is opened and kept within
 * SYNC_TOLERANCE_MS of it. VoiceClipService and FxSoundService do the same for the voice-overs and the
 * sound effects.
 */
public class AudioClipService extends Service {
    /** How far the sound may drift from the render time before it is seeked back. */
    static final int SYNC_TOLERANCE_MS = 300;

    /** A sound placed on the timeline; times in ms. */
    static class Track {
        final String path;
        final int start;
        final int end;
        final int fileStart;
        final int fileEnd;
        final boolean loop;

        Track(String path, int start, int end, int fileStart, int fileEnd, boolean loop) {
            this.path = path;
            this.start = start;
            this.end = end;
            this.fileStart = fileStart;
            this.fileEnd = fileEnd;
            this.loop = loop;
        }

        /** Position in the file at timeline time ms. */
        int filePosition(int ms) {
            int offset = ms - start;
            int length = fileEnd - fileStart;
            if (loop && length > 0) {
                offset %= length;
            }
            return fileStart + offset;
        }
    }

    public class AudioBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    final ArrayList<Track> tracks = new ArrayList<Track>();
    private MediaPlayer mediaPlayer = null;
    private Track current = null;
    private VideoPlayer player = null;
    private List<?> soundSource = null;
    private int timeMs = 0;
    private boolean playing = false;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;

    @Override
    public IBinder onBind(Intent intent) {
        return new AudioBinder();
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public void setSoundList(ArrayList<SoundEntity> sounds) {
        ArrayList<Track> list = new ArrayList<Track>();
        if (sounds != null) {
            for (SoundEntity sound : sounds) {
                list.add(new Track(sound.path, sound.gVideoStartTime, sound.gVideoEndTime,
                        sound.start_time, sound.end_time, sound.isLoop));
            }
        }
        soundSource = sounds;
        setTracks(list);
    }

    synchronized void setTracks(ArrayList<Track> list) {
        tracks.clear();
        tracks.addAll(list);
        closeTrack();
        follow(timeMs);
    }

    /** The player whose render time the sound follows. */
    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    /** Music volume, 0..1 per channel. */
    public synchronized void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public synchronized void play() {
        playing = true;
        follow(player != null ? (int) (player.getRenderTime() * 1000) : timeMs);
    }

    public synchronized void pause() {
        playing = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void stop() {
        playing = false;
        closeTrack();
    }

    /** Moves to timeline time ms (after a seek), playing on when play is true. */
    public synchronized void seekTo(int ms, boolean play) {
        playing = play;
        if (mediaPlayer != null && current != null && current.start <= ms && ms < current.end) {
            mediaPlayer.seekTo(current.filePosition(ms));
        }
        follow(ms);
        if (!play) {
            pause();
        }
    }

    /** The render time of the current frame. */
    public synchronized void updateTime(int ms) {
        follow(ms);
    }

    /** Follows the controller's project: its sound list (when it changed) and the time ms. */
    public void sync(EditorController controller, int ms) {
        if (controller != null && controller.getMediaDatabase() != null
                && controller.getMediaDatabase().getSoundList() != soundSource) {
            setSoundList(controller.getMediaDatabase().getSoundList());
        }
        updateTime(ms);
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** The sound playing now, or null. */
    synchronized String getCurrentPath() {
        return current == null ? null : current.path;
    }

    /** The track at timeline time ms, or null. */
    Track trackAt(int ms) {
        for (Track track : tracks) {
            if (track.start <= ms && ms < track.end) {
                return track;
            }
        }
        return null;
    }

    private void follow(int ms) {
        timeMs = ms;
        Track track = trackAt(ms);
        if (track != current) {
            closeTrack();
            if (track != null) {
                openTrack(track);
            }
        }
        if (mediaPlayer == null) {
            return;
        }
        int target = current.filePosition(ms);
        if (Math.abs(mediaPlayer.getCurrentPosition() - target) > SYNC_TOLERANCE_MS) {
            mediaPlayer.seekTo(target);
        }
        if (playing && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playing && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void openTrack(Track track) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(track.path);
            mp.setLooping(track.loop);
            mp.setVolume(volumeLeft, volumeRight);
            mp.prepare();
            mediaPlayer = mp;
            current = track;
        } catch (Exception e) {
            e.printStackTrace();
            if (mp != null) {
                mp.release();
            }
            mediaPlayer = null;
            current = null;
        }
    }

    private void closeTrack() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        current = null;
    }
}
