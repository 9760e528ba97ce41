package com.jalvomex.editor.slideshow.gifdecoder;

/**
 * Hears the decoder: (true, n) when frame n (counting from 1) is ready, (true, -1) when all
 * frames are, (false, 0) when the data is no GIF or is broken.
 */
public interface GifParseListener {
    void onParseResult(boolean parseStatus, int frameIndex);
}
