/*
 * Holds a static image cache directory path and static helpers for a table of picture ids and
 * URLs. initCacheDir sets the directory only when external storage is mounted, and closeDatabase
 * closes the static helper under a shared lock.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.util.FileUtil;

public class PictureUrlStore {
    /**
     * Zero-length array used only as the monitor for synchronized blocks.
     */
    public final static byte[] lock = new byte[0];
    /**
     * Stays an empty string when external storage is not mounted at initCacheDir.
     */
    public static String cacheDir = "";
    private static PictureUrlOpenHelper dbInstance;

    public static void initCacheDir(Context context) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            cacheDir = FileManager.getImageCacheDir();
            FileUtil.makeDirs(cacheDir);
        }
    }

    private static class PictureUrlOpenHelper extends SQLiteOpenHelper {
        protected PictureUrlOpenHelper() {
            super(null, null, 0, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPictureUrlTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {

        }
    }

    public static void createPictureUrlTable(SQLiteDatabase db) {
        // There is no IF NOT EXISTS, so running this on a database that already has the table
        // throws; both columns are unique and not null.
        db.execSQL("CREATE TABLE pictureurl ( " + "picture_id TEXT PRIMARY KEY UNIQUE NOT NULL, "
                + "picture_url TEXT UNIQUE NOT NULL ); ");
    }

    public static void closeDatabase() {
        synchronized (lock) {
            if (dbInstance != null) {
                try {
                    // Exceptions from close are discarded, and a null helper makes this a no-op.
                    dbInstance.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
