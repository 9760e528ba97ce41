package com.jalvomex.editor.slideshow.gsonentity;

import java.util.ArrayList;

/**
 * The server's answer to a material list request: the materials and the base URL of their files.
 */
public class MaterialResult {
    private String resource_url;
    private ArrayList<Material> materiallist;

    public String getResource_url() {
        return resource_url;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }
}
