package com.jalvomex.editor.slideshow.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** The MD5 of a file's bytes, as 32 lower-case hex digits. */
public class FileMd5Util {

    public static String getFileMd5(String path) {
        return getFileMd5(path, null);
    }

    /** The MD5 of the file, or the fallback when it can't be read. */
    public static String getFileMd5(String path, String fallback) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return fallback;
        }
    }
}
