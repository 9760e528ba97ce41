package com.jalvomex.editor.slideshow.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends time-stamped lines to the app's shared log files (e.g. the background services' log). */
public class FileWriterUtil {

    private static final FileWriterUtil instance = new FileWriterUtil();

    public static FileWriterUtil getInstance() {
        return instance;
    }

    /** Adds the text as one line to the named file in the app's log folder. */
    public synchronized boolean writeToShareFile(String fileName, String text) {
        String dir = FileUtil.getBaseDir() + File.separator + "log";
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return FileUtil.appendToFile(dir + File.separator + fileName, stamp + " " + text, true);
    }
}
