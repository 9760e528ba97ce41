/*
 * Holds a parsed music category reply. The fields have no initializer and no setters, so either
 * list stays null unless it is set reflectively.
 */
package com.jalvomex.editor.slideshow.gsonentity;

import java.util.List;

/**
 * The server's music categories and music tags.
 */
public class MaterialMusicCategoryResult {
    private List<MaterialCategory> musicTypelist;
    private List<MusicTag> musicTaglist;

    public List<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public List<MusicTag> getMusicTaglist() {
        return musicTaglist;
    }
}
