package com.jalvomex.editor.slideshow.gsonentity;

import java.util.List;

/**
 * The server's groups of music tags.
 */
public class MaterialMusicTagResult {
    private List<MusicAllTag> musicTaglist;

    public List<MusicAllTag> getMusicTaglist() {
        return musicTaglist;
    }
}
