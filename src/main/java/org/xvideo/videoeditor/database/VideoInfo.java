package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A video of My Studio (a row of myvideo_prj): the file, its size and length as shown, the time it
 * was made (ms), the name the user gave it (newName, shown when isShowName is 1) and the number of
 * copies of that name (ordinal). isSelect and adType belong to the list only.
 */
public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String filePath;
    public String fileSize;
    public String videoName;
    public String newName;
    public long showTime;
    public String videoDuration;
    public int isShowName;
    public int ordinal;
    public int isSelect;
    public int adType;
}
