/*
 * Public-field record of a media clip's type, pixel size, rotation and orientation type.
 */
package com.jalvomex.editor.slideshow.bean;

public class MediaClipBean {


    public int mediaType;

    public int width;
    public int height;

    public int rotation;

    public int orientationType;

}
