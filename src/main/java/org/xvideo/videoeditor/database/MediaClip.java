package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;

import com.jalvomex.editor.slideshow.entity.FilterEntity;

import java.io.Serializable;

/**
 * One clip of a project: a picture shown for duration ms, or a video of duration ms of which
 * startTime..endTime (ms, endTime 0 for the whole file) is used.
 */
public class MediaClip implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;
    public String path;
    public String cacheImagePath;
    public int mediaType = VideoEditData.IMAGE_TYPE;
    /** 1 for a clip added to the project after it was first opened. */
    public int clipType;
    /** 1 for the "add" tile of the clip grid, which is no real clip. */
    public int addMadiaClip;
    public int duration;
    public int durationTmp;
    public int startTime;
    public int endTime;
    public int ffVideoRate;
    public boolean isAppendClip;
    public boolean isCameraClip;
    public boolean isVideoReverse;
    public boolean isFFRotation;
    public boolean rotate_changed;
    public int video_rotate;
    public int lastRotation;
    public int video_w_real;
    public int video_h_real;
    public int filterMode;
    public SoundEntity videoSound;
    public FilterEntity fxFilterEntity;
    public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();

    public MediaClip() {
    }

    public MediaClip(String path, String cacheImagePath) {
        this.path = path;
        this.cacheImagePath = cacheImagePath;
    }

    public int getTrimStartTime() {
        return startTime;
    }

    /** The end of the used part, ms; the whole file when no end is set. */
    public int getTrimEndTime() {
        return endTime > 0 ? endTime : duration;
    }

    /** How long the clip plays in the project, ms. */
    public int getClipDuration() {
        if (mediaType == VideoEditData.VIDEO_TYPE) {
            int trimmed = getTrimEndTime() - startTime;
            if (trimmed > 0) {
                return trimmed;
            }
        }
        return duration;
    }

    public int getVideoRotation() {
        return video_rotate;
    }

    /** Width as shown, after the rotation. */
    public int getWidthReal() {
        return (video_rotate % 180 == 0) ? video_w_real : video_h_real;
    }

    public int getHeightReal() {
        return (video_rotate % 180 == 0) ? video_h_real : video_w_real;
    }

    public int getCachePictrueRealWidth() {
        return readCacheSize()[0];
    }

    public int getCachePictrueRealHeight() {
        return readCacheSize()[1];
    }

    private int[] readCacheSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cacheImagePath != null ? cacheImagePath : path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public void setFxFilter(FilterEntity filter) {
        fxFilterEntity = filter;
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
    }
}
