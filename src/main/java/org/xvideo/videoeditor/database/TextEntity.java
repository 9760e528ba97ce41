/*
 * Serializable data holder for one text overlay, with every field public and read or written
 * directly rather than through accessors. Its defaults are set by the field initialisers:
 * scale_sx, scale_sy and subtitleScale start at 1, moveDragList starts as an empty list, and
 * border starts as four zeros. A new instance is therefore unscaled and has no drag keyframes.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text shown over the project from startTime to endTime (seconds; gVideoStartTime and
 * gVideoEndTime hold the same range in ms), centred at offset_x, offset_y of a view
 * textModifyViewWidth x textModifyViewHeight. effectMode 1 marks a styled ("3D") subtitle
 * material at subtitleU3dPath.
 */
public class TextEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int TextId;
    public String id;
    public int sort;
    public String title;
    public float size;
    public float freeTextSize;
    /**
     * Starts at -1, the int with all bits set, rather than 0.
     */
    public int color = -1;
    public String font_type;
    /**
     * Starts at 255, not 0.
     */
    public int textAlpha = 255;
    public boolean isBold;
    public boolean isShadow;
    public boolean isSkew;
    public int hightLines;

    public float startTime;
    public float endTime;
    public float start_time;
    public float end_time;
    public int gVideoStartTime;
    public int gVideoEndTime;

    public float offset_x;
    public float offset_y;
    public float config_offset_x;
    public float config_offset_y;
    public float config_size;
    public float cellWidth;
    public float cellHeight;
    public int text_width;
    public int text_height;
    public float textModifyViewWidth;
    public float textModifyViewHeight;
    public float rotate_init;
    public float rotate_rest;
    /**
     * Both axes start at 1, so a text that is never resized keeps its size.
     */
    public float scale_sx = 1f;
    public float scale_sy = 1f;
    public float[] matrix_value;
    /**
     * Four ints, allocated up front so the array is never null until setBorder replaces it.
     */
    public int[] border = new int[4];
    /**
     * Starts empty, not null, so it can be iterated or appended to without a null check.
     */
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

    public int effectMode;
    public int subtitleU3dId;
    public String subtitleU3dPath;
    public String subtitleTextPath;
    public float subtitleDuration;
    public float subtitleWidth;
    public float subtitleHeight;
    public float subtitleTextWidth;
    public float subtitleTextHeight;
    public float subtitleScale = 1f;
    public float subtitleInitScale;
    public int subtitleInitGravity;
    public int subtitleInitIsGravity;
    public int subtitleIsFadeShow;
    public int subtitleTextAlign;
    public int subtitleTextAlignInit;

    /**
     * Keeps the caller's array itself, not a copy, so later changes the caller makes to that array
     * show up here.
     */
    public void setBorder(int[] border) {
        this.border = border;
    }
}
