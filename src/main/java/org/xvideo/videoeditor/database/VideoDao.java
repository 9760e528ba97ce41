/*
 * Reads and writes the rows of myvideo_prj through the read and write databases of DatabaseHelper.
 * Each public method opens a database, runs one statement and closes the database and cursor in
 * finally. Failures are printed and turned into 0, -1, an empty list or null, never thrown. Every
 * read goes through query, which maps columns to VideoInfo fields. Every write goes through
 * toValues, which maps them back without video_id.
 */
package org.xvideo.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvomex.editor.slideshow.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of My Studio, kept in the table myvideo_prj, newest first.
 */
public class VideoDao extends DatabaseHelper {
    private static final String TABLE = "myvideo_prj";

    public VideoDao(Context context) {
        super(context);
    }

    public int getCount() {
        SQLiteDatabase db = getReadDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from " + TABLE, null);
            // An empty result yields 0 instead of reading a missing row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(db, cursor);
        }
    }

    /** count videos after the first offset ones, newest first. */
    public List<VideoInfo> getVideos(int offset, int count) {
        // Negative arguments are clamped to 0, so getVideos(20, 10) appends "limit 10 offset 20"
        // and returns rows 21 to 30. Rows sharing a show_time are ordered by the newer id first.
        return query(null, null, "show_time desc, video_id desc limit " + Math.max(count, 0) + " offset " + Math.max(offset, 0));
    }

    /** Adds the video; returns its id, or -1 when it can't be stored. */
    public long insertVideo(VideoInfo video) {
        SQLiteDatabase db = getWriteDatabase();
        try {
            // SQLiteDatabase.insert returns -1 when the row isn't stored. That -1 is then written
            // to video.id as well. On success the row id is narrowed to int.
            long id = db.insert(TABLE, null, toValues(video));
            video.id = (int) id;
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            closeQuietly(db, null);
        }
    }

    public int updateVideo(VideoInfo video) {
        SQLiteDatabase db = getWriteDatabase();
        try {
            // Matches on video.id and returns the number of rows changed. The result is 0 when no
            // row has that id or the update throws.
            return db.update(TABLE, toValues(video), "video_id = ?", new String[]{String.valueOf(video.id)});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(db, null);
        }
    }

    /** Removes the video's record (the file stays). */
    public int deleteVideo(VideoInfo video) {
        SQLiteDatabase db = getWriteDatabase();
        try {
            return db.delete(TABLE, "video_id = ?", new String[]{String.valueOf(video.id)});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(db, null);
        }
    }

    public void deleteVideos(List<VideoInfo> videos) {
        // Each delete opens and closes its own database without a transaction. A failed delete
        // returns 0 and the loop goes on with the rest.
        for (VideoInfo video : videos) {
            deleteVideo(video);
        }
    }

    /** The video whose file is named name, or null. */
    public VideoInfo findByName(String name) {
        // The name may match either the stored file name or the user's new name. When several rows
        // match, the highest id wins.
        List<VideoInfo> list = query("video_name = ? or video_new_name = ?", new String[]{name, name}, "video_id desc limit 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The latest video the user named newName (its copies counted by ordinal), or null. */
    public VideoInfo findVideoInfo(String newName) {
        // The highest ordinal wins, and the highest id breaks ties.
        List<VideoInfo> list = query("video_new_name = ?", new String[]{newName}, "video_ordinal desc, video_id desc limit 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<VideoInfo> query(String where, String[] args, String order) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        SQLiteDatabase db = getReadDatabase();
        Cursor cursor = null;
        try {
            // A null where selects every row. The limit and offset clauses ride in the orderBy
            // string, after the ORDER BY that query builds.
            cursor = db.query(TABLE, null, where, args, null, null, order);
            while (cursor.moveToNext()) {
                VideoInfo video = new VideoInfo();
                video.id = cursor.getInt(cursor.getColumnIndex("video_id"));
                video.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                video.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                video.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
                video.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                video.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
                video.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
                video.newName = cursor.getString(cursor.getColumnIndex("video_new_name"));
                video.ordinal = cursor.getInt(cursor.getColumnIndex("video_ordinal"));
                list.add(video);
            }
        } catch (Exception e) {
            // Rows read before the exception stay in the returned list.
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return list;
    }

    /**
     * video_id is left out, so insert lets the database assign it and update never changes it.
     */
    private static ContentValues toValues(VideoInfo video) {
        ContentValues cv = new ContentValues();
        cv.put("file_path", video.filePath);
        cv.put("file_size", video.fileSize);
        cv.put("video_name", video.videoName);
        cv.put("show_time", video.showTime);
        cv.put("video_duration", video.videoDuration);
        cv.put("is_show_name", video.isShowName);
        cv.put("video_new_name", video.newName);
        cv.put("video_ordinal", video.ordinal);
        return cv;
    }
}
