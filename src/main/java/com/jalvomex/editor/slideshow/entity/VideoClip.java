package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;

/**
 * A music track as the export records it: the file, its length, the part used and where it plays
 * on the project (all in seconds).
 */
public class VideoClip implements Serializable {
    private static final long serialVersionUID = 1L;

    public String srcPath;
    public float musicDuration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoStartTime;
    public float gVideoEndTime;
}
