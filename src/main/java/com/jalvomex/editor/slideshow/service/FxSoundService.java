/*
 * Turns each FxSoundEntity into an AudioClipService track and passes the list to setTracks, which
 * closes the open sound and reopens whatever lies at the current time; playback and syncing are
 * all inherited.
 */
package com.jalvomex.editor.slideshow.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jalvomex.editor.slideshow.entity.FxSoundEntity;

import java.util.ArrayList;

/**
 * Bound service that plays the project's sound effects in step with the preview, as AudioClipService
 * does for the music.
 */
public class FxSoundService extends AudioClipService {
    public class FxSoundBinder extends Binder {
        public FxSoundService getService() {
            return FxSoundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Its own binder type lets a client that binds here get an FxSoundService rather than the
        // base class.
        return new FxSoundBinder();
    }

    public void setFxSoundList(ArrayList<FxSoundEntity> sounds) {
        ArrayList<Track> list = new ArrayList<Track>();
        if (sounds != null) {
            for (FxSoundEntity sound : sounds) {
                list.add(new Track(sound.path, sound.gVideoStartTime, sound.gVideoEndTime,
                        sound.start_time, sound.end_time, sound.isLoop));
            }
        }
        setTracks(list);
    }
}
