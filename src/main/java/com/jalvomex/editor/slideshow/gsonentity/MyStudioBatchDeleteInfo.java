package com.jalvomex.editor.slideshow.gsonentity;

/**
 * The selection of a My Studio list in batch mode: which list (type) and how many rows are picked.
 */
public class MyStudioBatchDeleteInfo {
    private int type;
    private int size;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
