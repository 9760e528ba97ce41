/*
 * Builds an ordered map: the primary external storage first. Then come the readable directories
 * from /proc/mounts whose filesystem type is listed and which are not already in the map. If
 * reading the mount table fails, only "sdCard" is returned.
 */
package com.jalvomex.editor.slideshow.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The storage volumes of the device: "sdCard" for the primary external storage and
 * "externalSdCard" (then "externalSdCard2", ...) for further mounted volumes read from
 * /proc/mounts.
 */
public class StorageUtils {

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new LinkedHashMap<String, File>();
        File primary = Environment.getExternalStorageDirectory();
        map.put("sdCard", primary);
        int count = 1;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = r.readLine()) != null) {
                // A /proc/mounts line reads "device mountpoint type options ...", so parts[1] is
                // the directory and parts[2] the filesystem type.
                String[] parts = line.split(" ");
                if (parts.length < 3 || !(parts[2].equals("vfat") || parts[2].equals("sdcardfs")
                        || parts[2].equals("fuse") || parts[2].equals("exfat"))) {
                    continue;
                }
                File dir = new File(parts[1]);
                // Skipping the primary and any directory already listed keeps a volume mounted
                // twice from appearing under two keys.
                if (!dir.isDirectory() || !dir.canRead() || dir.equals(primary) || map.containsValue(dir)) {
                    continue;
                }
                // The first extra volume is "externalSdCard", the second "externalSdCard2", the
                // third "externalSdCard3".
                map.put(count == 1 ? "externalSdCard" : "externalSdCard" + count, dir);
                count++;
            }
        } catch (Exception e) {
            // no mount table
        }
        return map;
    }
}
