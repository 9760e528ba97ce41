package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;

/**
 * The filter on a clip: its place in the filter list (index), the renderer's filter id, the time
 * range (seconds) it covers, and whether the theme set it.
 */
public class FilterEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index = -1;
    public int filterId = -1;
    public float startTime;
    public float endTime;
    public boolean isTheme;
}
