package com.jalvomex.editor.slideshow.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download into its file from a given offset on, so that a stopped download resumes
 * where it stopped.
 */
public class FileAccess {
    private final String path;
    private long position;

    public FileAccess(String path, long position) throws IOException {
        new RandomAccessFile(path, "rw").close();
        this.path = path;
        this.position = position;
    }

    /** Opens the file for each write and closes it after, so no download leaves it open. */
    public synchronized int write(byte[] buffer, int offset, int length) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        try {
            file.seek(position);
            file.write(buffer, offset, length);
            position += length;
        } finally {
            file.close();
        }
        return length;
    }
}
