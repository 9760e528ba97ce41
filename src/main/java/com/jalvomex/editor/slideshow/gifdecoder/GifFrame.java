package com.jalvomex.editor.slideshow.gifdecoder;

import android.graphics.Bitmap;

/** One shown picture of a GIF, as the whole screen after the frame is drawn, and how long it stays. */
public class GifFrame {
    public Bitmap bitmap;
    /** Milliseconds. */
    public int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
