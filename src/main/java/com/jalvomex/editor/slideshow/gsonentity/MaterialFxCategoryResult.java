package com.jalvomex.editor.slideshow.gsonentity;

import java.util.List;

/**
 * The server's list of fx categories.
 */
public class MaterialFxCategoryResult {
    private List<MaterialCategory> fxTypelist;

    public List<MaterialCategory> getFxTypelist() {
        return fxTypelist;
    }
}
