package com.jalvomex.editor.slideshow.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;

/**
 * Bound service that plays the project's voice-overs in step with the preview, as AudioClipService does
 * for the music.
 */
public class VoiceClipService extends AudioClipService {
    public class VoiceBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new VoiceBinder();
    }

    public void setVoiceList(ArrayList<SoundEntity> voices) {
        setSoundList(voices);
    }
}
