/*
 * Serializable value holder for a music track: its source path, start and end times, trimmed
 * range, duration and two volume levels. Its only behavior is a multi-line debug dump.
 */
package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;

public class MusicEntity implements Serializable {
    public static final long serialVersionUID = 1L;

    public String srcPath;

    public float gVideoStartTime;
    public float gVideoEndTime;

    public float trimStartTime;
    public float trimEndTime;

    public float voiceDuration;
    public int videoVolume;
    public int voiceVolume;

    /**
     * Prints the path, duration, the gVideo range and both volumes; the trim times are left out.
     */
    public String toString() {
        String ret = "FxMusicEntity Object Info:" + "\n";
        ret += "srcPath:" + srcPath + "\n";
        ret += "voiceDuration:" + voiceDuration + "\n";
        ret += "gVideoStartTime:" + gVideoStartTime + "\n";
        ret += "gVideoEndTime:" + gVideoEndTime + "\n";
        ret += "videoVolume:" + videoVolume + "\n";
        ret += "voiceVolume:" + voiceVolume + "\n";

        return ret;
    }
}
