package com.jalvomex.editor.slideshow.util;

/**
 * Enum to hold the screen orientations.
 *
 */
public enum ScreenOrientation {

    /**
     * Ordinals follow this order; reordering changes them.
     */
    PORTRAIT,
    PORTRAIT_REVERSE,
    LANDSCAPE,
    LANDSCAPE_REVERSE,
}
