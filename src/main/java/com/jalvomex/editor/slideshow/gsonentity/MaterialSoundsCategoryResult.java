package com.jalvomex.editor.slideshow.gsonentity;

import java.util.List;

/**
 * The server's list of sound categories.
 */
public class MaterialSoundsCategoryResult {
    private List<MaterialCategory> soundTypelist;

    public List<MaterialCategory> getSoundTypelist() {
        return soundTypelist;
    }
}
