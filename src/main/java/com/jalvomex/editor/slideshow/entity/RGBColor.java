package com.jalvomex.editor.slideshow.entity;

/**
 * A colour by its red, green and blue parts (0-255).
 */
public class RGBColor {
    public int red;
    public int green;
    public int blue;

    public RGBColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
