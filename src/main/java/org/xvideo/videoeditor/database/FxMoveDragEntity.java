package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * One step of a motion path recorded for a text, sticker or effect: from startTime to endTime
 * (seconds) the item stands centred at posX, posY.
 */
public class FxMoveDragEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public float startTime;
    public float endTime;
    public float posX;
    public float posY;

    public FxMoveDragEntity() {
    }

    public FxMoveDragEntity(float startTime, float endTime, float posX, float posY) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.posX = posX;
        this.posY = posY;
    }
}
