package com.jalvomex.editor.slideshow.util;

/** A seed for a one-off random choice: different on every call. */
public class RandomSeedUtil {

    public static long getSeed() {
        return System.nanoTime();
    }
}
