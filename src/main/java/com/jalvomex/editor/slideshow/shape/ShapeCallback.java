package com.jalvomex.editor.slideshow.shape;

/**
 * Callback for Shape event
 */
public interface ShapeCallback {

    /**
     * Called when start to draw the shape.
     */
    void onStart();

    /**
     * Called when finished drawing the shape.
     */
    void onEnd();
}
