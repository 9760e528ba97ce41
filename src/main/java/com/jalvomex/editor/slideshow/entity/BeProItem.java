package com.jalvomex.editor.slideshow.entity;

/**
 * One task of the "become pro" list: its icon, its title and whether it is done.
 */
public class BeProItem {
    private int iconRes;
    private String title;
    private boolean completed;

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
