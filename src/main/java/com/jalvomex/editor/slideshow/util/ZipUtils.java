/*
 * Both methods report success as a boolean and turn any IOException into false. unzip streams
 * entries from the zip into a folder. zipFiles walks a folder through add and names each entry by
 * its path inside that folder.
 */
package com.jalvomex.editor.slideshow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Unpacks downloaded material zips and packs a folder of logs into one zip. */
public class ZipUtils {

    /**
     * Unpacks the zip into the folder (made if missing); deleteZip removes the zip afterwards.
     * Entries that would land outside the folder are skipped.
     */
    public static boolean unzip(String zipPath, String destDir, boolean deleteZip) {
        File dest = new File(destDir);
        dest.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator makes the prefix check exact: with root "/x/out/", a path
            // "/x/out2/a" does not match.
            String root = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // An entry named like "../a" resolves outside the folder and is dropped without
                // being written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // On failure the zip is kept even when deleteZip is set, and any files already written
            // stay in place.
            return false;
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
        return true;
    }

    /** Packs every file of the folder (recursively) into the zip. */
    public static boolean zipFiles(String folder, String zipPath) {
        File src = new File(folder);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The zip's own file is passed in so that a zip written inside the folder being packed
            // is not packed into itself.
            add(out, src, "", new File(zipPath).getCanonicalFile());
            // try-with-resources closes the stream before returning, so an error while finishing
            // the zip still reaches the catch and gives false.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String prefix, File skip) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        byte[] buf = new byte[8192];
        for (File child : children) {
            if (child.getCanonicalFile().equals(skip)) {
                continue;
            }
            if (child.isDirectory()) {
                // Folders get no entry of their own; their files carry the path as a prefix, such
                // as "sub/a.txt", so empty folders are left out.
                add(out, child, prefix + child.getName() + "/", skip);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + child.getName()));
            try (InputStream in = new FileInputStream(child)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
