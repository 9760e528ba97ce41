package com.jalvomex.editor.slideshow.view.guide.position;

import android.graphics.Rect;

/** Where a guide step's hint text goes, given the highlighted area and the screen. */
public interface HintPosition {
    /** The top-left corner of a hint of the given size for the target area; margin in pixels. */
    int[] place(Rect target, int hintWidth, int hintHeight, int screenWidth, int screenHeight, int margin);
}
