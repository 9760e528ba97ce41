package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A music track or recorded voice of a project. The part start_time..end_time (ms) of the file at
 * path is played from gVideoStartTime to gVideoEndTime (ms) of the project; duration is the file's
 * length, musicset_video the track's volume (0-100).
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;
    public String name;
    public String path;
    public String local_path;
    public int start_time;
    public int end_time;
    public int duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isLoop;
    public int musicset_video = 50;
    public int musicset_video_tmp;
    public boolean deletable = true;
    public boolean isTheme;
    public boolean isCamera;

    public String getLocal_path() {
        return local_path;
    }

    public static SoundEntity createSoundEntity(String name, String path, int startTime, int gVideoStartTime,
                                                int endTime, int duration, boolean isLoop, int volume) {
        SoundEntity entity = new SoundEntity();
        entity.name = name;
        entity.path = path;
        entity.start_time = startTime;
        entity.gVideoStartTime = gVideoStartTime;
        entity.end_time = endTime;
        entity.duration = duration;
        entity.isLoop = isLoop;
        entity.musicset_video = volume;
        return entity;
    }
}
