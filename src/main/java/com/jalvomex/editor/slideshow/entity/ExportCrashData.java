package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What an export was working on, kept so that a crash during it can be reported on the next start:
 * the kind of export (1 full, 2 fast, 3 copy, 4 trim, 5 multi-trim, 6 compress, 7 mp3), the
 * project's length (seconds), theme, clips, music, effect sounds and voices.
 */
public class ExportCrashData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int exportType;
    public float mediaTotalTime;
    public ThemeEntity fxThemeU3DEntity;
    public ArrayList<ClipInfo> mediaClipsList;
    public ArrayList<VideoClip> musicList;
    public ArrayList<SoundEntity> fxSoundList;
    public ArrayList<MusicEntity> voiceList;
}
