package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;

/**
 * A sound as the export records it for a crash report: the file, its length, the part used and
 * where it plays on the project (all in seconds).
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String srcPath;
    public float soundDuration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoStartTime;
    public float gVideoEndTime;
}
