package org.xvideo.videoeditor.database;

/**
 * Kinds of media a clip holds ({@link MediaClip#mediaType}).
 */
public class VideoEditData {
    public static final int VIDEO_TYPE = 0;
    public static final int IMAGE_TYPE = 1;
}
