package org.xvideo.videoeditor.database;

import com.jalvomex.editor.slideshow.audio.FileManager;

import java.io.File;

/**
 * Where the drawing tool keeps its drafts and their thumbnails.
 */
public class PaintDraftHandler {

    /** The folder of the drawing drafts, ending with a separator; made when missing. */
    public static String getPaintDraftConstructDirPath() {
        String dir = FileManager.getAppWorkspaceDir() + "PaintDraft" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }
}
