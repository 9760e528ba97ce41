package com.jalvomex.editor.slideshow.entity;

import com.jalvomex.editor.slideshow.gsonentity.Material;

/**
 * One cell of the theme, filter, effect, transition or text-style pickers: a built-in item
 * (iconRes / iconResId, name) or a material from the store (path, iconPath, verCode, musicId),
 * with its download and selection state.
 */
public class EditItem {
    public int id;
    public int type;
    public String name;
    public String label;
    public String text;
    public String path;
    public String iconPath;
    public int iconRes;
    public int iconResId;
    public int musicId;
    public int verCode;
    public int needDownload;
    public int downloadFlag;
    public int downloadProgress;
    public int lockFlag;
    public int selectState;
    public int state;
    public int ready;
    private Material material;

    public int getId() {
        return id;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
}
