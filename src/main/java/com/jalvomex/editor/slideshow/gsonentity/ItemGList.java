package com.jalvomex.editor.slideshow.gsonentity;

import java.io.Serializable;

/**
 * One item (a sticker picture) of a material's item list.
 */
public class ItemGList implements Serializable {
    private static final long serialVersionUID = 1L;

    private String item_name;
    private String item_url;

    public String getItem_url() {
        return item_url;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }
}
