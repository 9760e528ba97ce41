/*
 * Keeps one installation ID in two places, a file at FileUtil.ID_FILE_PATH and an
 * InstallationDbHelper store, and after the first successful call returns it from a static cache.
 * A missing file is restored from the store; if the store has nothing either, a random UUID is
 * written to the file and saved to the store. An existing file is read and copied into the store.
 * Exceptions are printed, and the cached value, possibly null, is returned.
 */
package com.jalvomex.editor.slideshow.util;

import android.content.Context;

import com.jalvomex.editor.slideshow.activity.InstallationDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtil {

    /**
     * Replaced on every getDeviceId call and read by getIdStore, so the store is only built after
     * a context has been supplied.
     */
    private static Context appContext = null;
    private static String cachedId = null;
    private static InstallationDbHelper idStore = null;

    public static synchronized String getDeviceId(Context context) {
        appContext = context;
        if (cachedId != null)
            return cachedId;
        File installationFile = new File(FileUtil.ID_FILE_PATH);
        try {
            if (!installationFile.exists()) {
                // check in database
                cachedId = getIdStore().loadInstallationId();
                if (cachedId != null) {
                    writeIdFile(installationFile, cachedId);
                    return cachedId;
                }
                writeIdFile(installationFile, null);
                // The new ID is read back from the file rather than kept from writeIdFile.
                cachedId = readIdFile(installationFile);
            } else {
                cachedId = readIdFile(installationFile);
                getIdStore().saveInstallationId(cachedId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedId;
    }

    private static InstallationDbHelper getIdStore() {
        if (idStore == null) {
            idStore = new InstallationDbHelper(appContext);
        }
        return idStore;
    }

    private static String readIdFile(File installationFile) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installationFile, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeIdFile(File installationFile, String id)
            throws IOException {
        FileUtil.ensureDirectory();
        FileOutputStream toStream = new FileOutputStream(installationFile);
        String idNew = (id != null) ? id : UUID.randomUUID().toString();
        toStream.write(idNew.getBytes());
        toStream.close();
        if (id == null)
            getIdStore().saveInstallationId(idNew);
    }
}
