package org.xvideo.videoeditor.draft;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;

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

    /**
     * The draft's project, read from its file the first time. Clips whose file is gone are taken
     * out (DraftDao.isClipDel tells so); null when the file can't be read or no clip is left.
     */
    public MediaDatabase getMediaDatabase() {
        if (previewProjectDatabase == null && filePath != null) {
            MediaDatabase project = DraftDao.readProject(filePath);
            if (project != null) {
                int before = project.getClipArray().size();
                Iterator<MediaClip> it = project.getClipArray().iterator();
                while (it.hasNext()) {
                    MediaClip clip = it.next();
                    if (!clip.isAppendClip && (clip.path == null || !new File(clip.path).exists())) {
                        it.remove();
                    }
                }
                DraftDao.isClipDel = project.getClipArray().size() < before;
                project.updateIndex();
                if (project.getClipsSize("image/video") == 0) {
                    project = null;
                }
            }
            previewProjectDatabase = project;
        }
        return previewProjectDatabase;
    }
}
