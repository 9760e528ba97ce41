package com.jalvomex.editor.slideshow;

/**
 * The project background choices (MediaDatabase.background_color, 1-based: white, black, blurred
 * picture) and the analytics event that an export with each of them reports.
 */
public class BackgroundConfig {
    public static final String[] backgroundEventNames = {
            "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK",
            "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE"};
}
