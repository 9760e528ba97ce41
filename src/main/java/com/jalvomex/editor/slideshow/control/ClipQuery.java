/*
 * Reads the device's media store to group pictures and videos into albums by folder bucket. It
 * also tells video files apart from other files by their extension. queryClips runs up to two
 * queries into one ordered map, so a folder holding both kinds of file becomes a single album.
 * isVideo needs no media store and works on any path string.
 */
package com.jalvomex.editor.slideshow.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvomex.editor.slideshow.tool.AlbumInfo;
import com.jalvomex.editor.slideshow.tool.ImageDetailInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The device's pictures and videos grouped into albums (folders), and which files are videos. */
public class ClipQuery {

    /** filterType 0 lists pictures and videos, 1 videos only, 2 pictures only. */
    public static List<AlbumInfo> queryClips(Context context, int filterType) {
        // Keyed by bucket id, in first-seen order. Because pictures are queried first, an album's
        // list has its pictures before its videos.
        Map<Long, AlbumInfo> albums = new LinkedHashMap<Long, AlbumInfo>();
        // filterType 1 skips pictures and 2 skips videos; any other value, such as 0 or 3, lists
        // both.
        if (filterType != 1) {
            query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, albums);
        }
        if (filterType != 2) {
            query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, albums);
        }
        return new ArrayList<AlbumInfo>(albums.values());
    }

    private static void query(Context context, Uri uri, boolean video, Map<Long, AlbumInfo> albums) {
        // The cursor is read by index below, so the order of columns matters; only videos add
        // duration, at index 6.
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE};
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                // Rows with no path, or whose file is gone from disk, are skipped.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                long bucket = c.getLong(2);
                AlbumInfo album = albums.get(bucket);
                if (album == null) {
                    album = new AlbumInfo();
                    album.id = bucket;
                    album.name = c.getString(3);
                    // An album's path is the first file found in it, which is its newest picture,
                    // or its newest video when it has no pictures.
                    album.path = path;
                    albums.put(bucket, album);
                }
                ImageDetailInfo info = new ImageDetailInfo();
                info.imageId = c.getInt(0);
                info.filePath = path;
                // DATE_MODIFIED is in seconds; times 1000 gives ms, so 1500 becomes 1500000.
                info.endTime = c.getLong(4) * 1000;
                info.mimeType = c.getString(5);
                // For a video, startTime carries its duration; for a picture it is 0.
                info.startTime = video ? c.getLong(6) : 0;
                // Title is the modification day in the device's locale, as yyyy-MM-dd.
                info.title = day.format(new Date(info.endTime));
                album.images.add(info);
            }
        } catch (RuntimeException e) {
            // no media store access: no albums
        }
    }

    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3gpp", "mov", "mkv", "avi", "flv",
            "wmv", "m4v", "mpg", "mpeg", "ts", "webm", "rmvb", "rm", "asf", "vob"};

    /**
     * Decided by extension alone, ignoring case. "a/B.MP4" gives "mp4", which is true. A path with
     * no dot, or one ending in a dot, is false.
     */
    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Locale.US keeps the lowercasing the same whatever the device's language.
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String v : VIDEO_EXTENSIONS) {
            if (v.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
