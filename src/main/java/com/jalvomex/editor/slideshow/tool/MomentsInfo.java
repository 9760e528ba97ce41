package com.jalvomex.editor.slideshow.tool;

/** One row of album.db's moment table (see database.AlbumDatabase). */
public class MomentsInfo {
    /** dbId */
    public int a;
    /** dateStr */
    public String b;
    /** imagePath */
    public String c;
    /** pictureCount */
    public int d;
}
