/*
 * Empty interface with no members for implementers to provide.
 */
package com.jalvomex.editor.slideshow.tool;

public interface Marker {
}
