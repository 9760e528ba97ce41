package com.jalvomex.editor.slideshow.entity;

import org.xvideo.videoeditor.database.FxMoveDragEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A 3D effect placed on a project: the effect material
 * (fxId, fxType, files at u3dFxPath, its sounds), its time range (startTime/endTime in seconds,
 * gVideoStartTime/gVideoEndTime in ms, duration in ms) and where it stands on a view
 * fxModifyViewWidth x fxModifyViewHeight.
 */
public class FxU3DEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int sort;
    public int fxId;
    public int fxType;
    public String u3dFxPath;
    public ArrayList<FxSoundEntity> u3dFxSoundArr = new ArrayList<FxSoundEntity>();

    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public int duration;

    public float offset_x;
    public float offset_y;
    public float cellWidth;
    public float cellHeight;
    public int fx_width;
    public int fx_height;
    public float fxScale = 1f;
    public float fxModifyViewWidth;
    public float fxModifyViewHeight;
    public float rotate_init;
    public float rotate_rest;
    public float[] matrix_value = new float[9];
    public int fxIsFadeShow;
    public int fxInitIsGravity;
    public int fxInitGravity;
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
