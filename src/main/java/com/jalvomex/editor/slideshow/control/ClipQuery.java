package com.jalvomex.editor.slideshow.control;

import java.util.Locale;

/** Which media files are videos, by their extension. */
public class ClipQuery {

    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3gpp", "mov", "mkv", "avi", "flv",
            "wmv", "m4v", "mpg", "mpeg", "ts", "webm", "rmvb", "rm", "asf", "vob"};

    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String v : VIDEO_EXTENSIONS) {
            if (v.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
