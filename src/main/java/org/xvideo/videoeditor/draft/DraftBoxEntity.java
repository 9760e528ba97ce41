package org.xvideo.videoeditor.draft;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * A draft (a row of drafbox_prj): the project kept in the file filePath, its name (shown when
 * isShowName is 1; ordinal counts the copies of ordinalName), when it was saved (showTime, ms), its
 * picture and length (ms). versionCode 0 marks drafts of the old format, whose positions stand in
 * the entities' config fields. isSelect and adType belong to the list only.
 */
public class DraftBoxEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Format of the drafts this version writes. */
    public static final int CURRENT_VERSION_CODE = 1;

    public int id;
    public String filePath;
    public String drafName;
    public long editorTime;
    public long showTime;
    public String showPicPath;
    public int drafDuration;
    public int isShowName;
    public int ordinal;
    public String ordinalName;
    public int versionCode = CURRENT_VERSION_CODE;
    public int isSelect;
    public int adType;
    /** The project once read from filePath. */
    public MediaDatabase previewProjectDatabase;

    /** The draft's project, read from its file the first time; null when the file can't be read. */
    public MediaDatabase getMediaDatabase() {
        if (previewProjectDatabase == null && filePath != null) {
            previewProjectDatabase = DraftDao.readProject(filePath);
        }
        return previewProjectDatabase;
    }
}
