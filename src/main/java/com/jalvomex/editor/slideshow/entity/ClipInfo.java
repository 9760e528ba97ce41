package com.jalvomex.editor.slideshow.entity;

import hl.productor.fxlib.MediaType;

import java.io.Serializable;

/**
 * A clip as the renderer's timeline holds it: the file (or the cached picture), the used part
 * trimStartTime..trimEndTime of the file (seconds, 0..0 for all of it), its length and its place
 * gVideoClipStartTime..gVideoClipEndTime (seconds) on the project, and how the picture is laid out.
 */
public class ClipInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public MediaType type = MediaType.Image;
    public int mediaType;
    public String path;
    public String cacheImagePath;
    public float duration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoClipStartTime;
    public float gVideoClipEndTime;
    public int topleftXLoc;
    public int topleftYLoc;
    public int adjustWidth;
    public int adjustHeight;
    public int picWidth;
    public int picHeight;
    public int rotationNew;
    public int video_rotation;
    public boolean userChangeRotation;
    public int userRotation;

    public float getTrimStartTime() {
        return trimStartTime;
    }
}
