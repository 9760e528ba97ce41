package com.jalvomex.editor.slideshow.tool;

import java.util.ArrayList;
import java.util.List;

/** One album (a media folder) of the clip chooser: its name, cover and pictures or videos. */
public class AlbumInfo {
    /** The media store's folder id; -1 for an entry that is no folder. */
    public long id = -1;
    public String name;
    /** The cover's file path (or, for an entry that is no folder, the label it shows). */
    public String path;
    /** The folder's items, newest first once sorted. */
    public List<ImageDetailInfo> images = new ArrayList<ImageDetailInfo>();
    /** The picture of an entry that is no folder. */
    public int iconResId;
    /** -1 marks an entry that is no folder. */
    public int albumType;
    /** 1 hides an entry that is no folder. */
    public int hidden;
    /** True once the item list holds padding cells at its end. */
    public boolean hasExtraItems;
    /** True once the items are sorted and grouped into sections. */
    public boolean sorted;
}
