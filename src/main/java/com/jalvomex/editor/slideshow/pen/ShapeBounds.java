package com.jalvomex.editor.slideshow.pen;

/** Where a stroke started and where it is now: what a shape draws between. */
public class ShapeBounds {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
}
