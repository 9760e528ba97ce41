package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The animated title of a theme: the theme it belongs to, the folder of its pictures
 * (themeFilePath, with "4" and "16" sub-folders for the other aspect ratios) and how many of those
 * sizes it folds into. One instance is shared by the editor while a project is open.
 */
public class FxTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private static FxTitleEntity instance;

    public int fxThemeId = 0;
    public int foldSize = 0;
    public String themeFilePath;

    public static synchronized FxTitleEntity getFxTitleEntityInstance() {
        if (instance == null) {
            instance = new FxTitleEntity();
        }
        return instance;
    }

    /** Back to no title, as when a new project is opened. */
    public void resetState() {
        fxThemeId = 0;
        foldSize = 0;
        themeFilePath = null;
    }
}
