package com.jalvomex.editor.slideshow.entity;

/**
 * One editing skill to learn: its title, the GIF that shows it and whether it was watched.
 */
public class EditingSkillItem {
    private String title;
    private String gifName;
    private boolean completed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGifName() {
        return gifName;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
