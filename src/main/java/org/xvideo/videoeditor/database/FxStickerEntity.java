package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker (picture, GIF or drawing) shown over the project from startTime to endTime (seconds;
 * gVideoStartTime and gVideoEndTime hold the same range in ms), centred at stickerPosX,
 * stickerPosY of a view stickerModifyViewWidth x stickerModifyViewHeight.
 */
public class FxStickerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int sort;
    public String path;
    public int resId;
    public String resName;

    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;

    public float stickerPosX;
    public float stickerPosY;
    public float stickerWidth;
    public float stickerHeight;
    public float stickerInitWidth;
    public float stickerInitHeight;
    public float stickerRotation;
    public float stickerInitRotation;
    public float stickerModifyViewWidth;
    public float stickerModifyViewHeight;
    public float stickerViewX;
    public float stickerViewY;
    public float configStickerPosX;
    public float configStickerPosY;
    public float configStickerWidth;
    public float configStickerHeight;
    public float change_x;
    public float change_y;
    public float rotate_init;
    public float[] matrix_value = new float[9];
    public int[] border = new int[4];
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
