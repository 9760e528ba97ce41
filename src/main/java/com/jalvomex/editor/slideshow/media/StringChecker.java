package com.jalvomex.editor.slideshow.media;

/** Checks on texts. */
public class StringChecker {

    /** True for null, "" or only whitespace. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
