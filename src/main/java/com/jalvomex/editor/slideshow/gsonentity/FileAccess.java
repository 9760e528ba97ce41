package com.jalvomex.editor.slideshow.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download into its file from a given offset on, so that a stopped download resumes
 * where it stopped.
 */
public class FileAccess {
    private final RandomAccessFile file;

    public FileAccess(String path, long position) throws IOException {
        file = new RandomAccessFile(path, "rw");
        file.seek(position);
    }

    public synchronized int write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
        return length;
    }
}
