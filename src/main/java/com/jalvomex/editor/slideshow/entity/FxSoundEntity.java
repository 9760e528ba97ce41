package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;

/**
 * A sound of an effect: the part start_time..end_time (ms) of the file at path, starting
 * fxStartTime ms into the effect and played from gVideoStartTime to gVideoEndTime (ms) of the
 * project, at volume (0-1).
 */
public class FxSoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public int start_time;
    public int end_time;
    public int fxStartTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isLoop;
    public float volume = 1f;
}
