package com.jalvomex.editor.slideshow.gsonentity;

import java.io.Serializable;

/**
 * A category of the store (fx, music or sound type) with its version code; old_code is the version
 * last seen, kept by the app to mark updated categories.
 */
public class MaterialCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String icon_url;
    private int ver_code;
    private int old_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getOld_code() {
        return old_code;
    }

    public void setOld_code(int old_code) {
        this.old_code = old_code;
    }
}
