/*
 * Holds decoded GIF state: frame list, frame and loop counts, and valid and ended flags; frames
 * starts null.
 */
package com.jalvomex.editor.slideshow.gif;

import com.jalvomex.editor.slideshow.gifdecoder.GifFrame;

import java.util.ArrayList;

public class GifInfo {
    public ArrayList<GifFrame> frames;
    public int frameCount;
    public int loopCount;
    public boolean valid;
    public boolean ended;

    public GifInfo() {
        frames = null;
    }
}
