package com.jalvomex.editor.slideshow.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File and path helpers used across the app: directories, copy/rename/delete, names and
 * extensions, sizes, content uris and manifest meta-data.
 */
public class FileUtil {

    /** The app's folder on external storage. */
    private static final String BASE_DIR_NAME = ".DetlyVideo";
    /** The file that keeps the installation id (see DeviceIdUtil). */
    public static final String ID_FILE_PATH = getBaseDir() + File.separator + ".installation";

    /** Characters a file name may not hold. */
    private static final String SPECIAL_SYMBOLS = "\\/:*?\"<>|";

    public static String getBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASE_DIR_NAME;
    }

    /** Creates the base folder that holds the id file. */
    public static void ensureDirectory() {
        makeDirs(getBaseDir());
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createNewFile(String path) {
        try {
            File f = new File(path);
            makeDirs(f.getParent());
            return f.exists() || f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.delete();
    }

    /** Deletes a folder with everything in it. */
    public static boolean deleteDir(String path) {
        return path != null && deleteTree(new File(path));
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        return f.delete();
    }

    public static boolean copyFile(String src, String dst) {
        if (!isFileExist(src)) {
            return false;
        }
        try (InputStream in = new FileInputStream(src)) {
            return writeStream(in, dst);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies, then tells the handler: message 1 when copied, 0 when not. */
    public static boolean copyFile(String src, String dst, Handler handler) {
        boolean ok = copyFile(src, dst);
        if (handler != null) {
            handler.sendEmptyMessage(ok ? 1 : 0);
        }
        return ok;
    }

    /** Copies the raw resource resId to the file dst. */
    public static void copyAsset(Context context, String dst, int resId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            writeStream(in, dst);
        }
    }

    public static boolean copyRawFile(Context context, int resId, String dst) {
        try {
            copyAsset(context, dst, resId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean writeStream(InputStream in, String dst) throws IOException {
        File out = new File(dst);
        makeDirs(out.getParent());
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return true;
    }

    public static boolean renameFile(String from, String to) {
        if (!isFileExist(from) || to == null) {
            return false;
        }
        File target = new File(to);
        makeDirs(target.getParent());
        return new File(from).renameTo(target);
    }

    public static boolean appendToFile(String path, String text, boolean newLine) {
        File f = new File(path);
        makeDirs(f.getParent());
        try (FileWriter w = new FileWriter(f, true)) {
            w.write(text == null ? "" : text);
            if (newLine) {
                w.write("\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the database version next to the database file ("<path>.ver"). */
    public static void writeDbVersion(String dbPath, int version) {
        File f = new File(dbPath + ".ver");
        makeDirs(f.getParent());
        try (FileWriter w = new FileWriter(f, false)) {
            w.write(String.valueOf(version));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The first line of the file as a number, 0 when missing or not a number. */
    public static int readIntFromFile(String path) {
        if (!isFileExist(path)) {
            return 0;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
            String line = r.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The extension without the dot; "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last path segment. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf(File.separatorChar);
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** The last path segment without its extension. */
    public static String getFileNameWithoutExt(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** The whole path without the extension of its last segment. */
    public static String getPathWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        return dot > slash + 1 ? path.substring(0, dot) : path;
    }

    /** The name a list shows: the file name without folder or extension. */
    public static String getDisplayName(String name) {
        return name == null ? "" : getFileNameWithoutExt(name);
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getAbsolutePath();
    }

    /** The folder itself when it exists or can be made, else the app's output base folder. */
    public static String getValidDirPath(String dir) {
        if (makeDirs(dir) && new File(dir).canWrite()) {
            return dir;
        }
        String base = getBaseDir();
        makeDirs(base);
        return base;
    }

    /** Hidden files and files of other apps' caches are not listed. */
    public static boolean isIgnoredFile(String name) {
        return name == null || getFileName(name).startsWith(".");
    }

    /** True when a name holds a character that file names may not hold. */
    public static boolean hasSpecialSymbols(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (SPECIAL_SYMBOLS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File f = new File(path);
        return f.isFile() ? f.length() : 0;
    }

    /**
     * Formats a byte count in the unit that fits, from B up to the largest unit given
     * (1073741824 for GB).
     */
    public static String formatSize(long size, long maxUnit) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size >= 1073741824L && maxUnit >= 1073741824L) {
            return df.format(size / 1073741824.0) + "GB";
        } else if (size >= 1048576L && maxUnit >= 1048576L) {
            return df.format(size / 1048576.0) + "MB";
        } else if (size >= 1024L && maxUnit >= 1024L) {
            return df.format(size / 1024.0) + "KB";
        }
        return size + "B";
    }

    /** Free space of the volume that holds the path, in MB. */
    public static double getFreeSpace(String path) {
        if (path == null || !new File(path).exists()) {
            return 0;
        }
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes() / 1048576.0;
    }

    /** A manifest meta-data value of the application, or the default. */
    public static String getMetaData(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /** The file path behind a file:// or content:// uri, null when none can be found. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int idx = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (idx >= 0) {
                        return c.getString(idx);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The check on a file that is handed in from outside: true when it can't be used (missing or
     * not readable), so the screen leaves.
     */
    public static boolean isFileBlocked(Context context, String path, boolean showTip) {
        File f = path == null ? null : new File(path);
        boolean blocked = f == null || !f.isFile() || !f.canRead();
        if (blocked && showTip && context != null) {
            android.widget.Toast.makeText(context, String.valueOf(path), android.widget.Toast.LENGTH_SHORT).show();
        }
        return blocked;
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File f = new File(path);
        makeDirs(f.getParent());
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream os = new FileOutputStream(f)) {
            return bitmap.compress(format, quality, os);
        } catch (IOException e) {
            return false;
        }
    }

    /** Draws the top bitmap over the bottom one (scaled to its size); recycles the bottom one if asked. */
    public static Bitmap overlayBitmap(Bitmap bottom, Bitmap top, boolean recycleBottom) {
        if (bottom == null || top == null) {
            return bottom;
        }
        Bitmap out = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(top, bottom.getWidth(), bottom.getHeight(), true),
                0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycleBottom) {
            bottom.recycle();
        }
        return out;
    }
}
