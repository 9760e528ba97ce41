package com.jalvomex.editor.slideshow.shape;

import android.graphics.Path;

import com.jalvomex.editor.slideshow.pen.ShapeBounds;

/**
 * Supplies the points and path that a ShapeRenderer reads each time it draws.
 */
public interface ShapeModel {

    /**
     * Set the shape renderer
     * @param renderer The shape renderer
     */
    void setRenderer(ShapeRenderer renderer);

    /**
     * Get the shape bounds
     * @return The start and end points of the shape
     */
    ShapeBounds getEditor();

    /**
     * Get the shape path
     * @return The shape path
     */
    Path getPath();
}
