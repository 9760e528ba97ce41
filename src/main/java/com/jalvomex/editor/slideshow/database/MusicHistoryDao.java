/*
 * Keeps a history of music tracks in the music_history table, one row per song_id. A track's
 * song_id is its media id, or the MD5 of its path when that id is 0. saveMusic inserts or updates
 * a row by that key, and deleteMusic removes rows by path. listMusic pages through rows newest
 * first by last_time. toContentValues and readMusic map MusicInfo fields to and from the columns,
 * so the key rule lives in both saveMusic and toContentValues and must match. Each call gets its
 * own database handle and closes it in a finally block.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.entity.MusicInfo;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.util.Md5Util;
import com.jalvomex.editor.slideshow.util.MathUtil;

import java.util.ArrayList;
import java.util.Locale;

public class MusicHistoryDao extends com.jalvomex.editor.slideshow.database.DatabaseHelper {

    public MusicHistoryDao(Context context) {
        super(context);
    }
    
    /**
     * The where clause of the update recomputes the same key as the select, so the row that was
     * found is the one that gets overwritten, and last_time and the other fields are replaced from
     * the track.
     */
    public void saveMusic(MusicInfo track){
        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        String sql = "";
        // tracks without a media store id are keyed by the hash of their path
        if (track.songId == 0) {
            sql = String.format("select * from %s where song_id='%s'", "music_history", Md5Util.md5(track.path));
        } else {
            sql = String.format("select * from %s where song_id='%s'", "music_history", track.songId);
        }
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(AppPrefs.getProperty("music_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(track);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                db.update("music_history", values, " song_id = ? ",
                        new String[]{"" + (track.songId == 0 ? Md5Util.md5(track.path) : track.songId)});
            } else {
                db.insert("music_history", null, values);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
    }
    
    /**
     * The row count is checked before deleting so a path with no rows issues no delete. This
     * method does not create a missing table: the failed query is caught, printed and nothing is
     * removed.
     */
    public void deleteMusic(String path) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        try {
            cursor = db.rawQuery(String.format("select * from %s where path=?", "music_history"), new String[]{path});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                db.delete("music_history", " path = ? ",
                        new String[]{path});
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
    }
    
    /**
     * In SQLite, "limit a,b" skips a rows and returns at most b. For example, start 20 and count
     * 10 gives the 21st to 30th most recent tracks. Locale.US keeps the %d numbers in ASCII digits
     * whatever the device locale, and on failure the rows read so far are returned.
     */
    public ArrayList<MusicInfo> listMusic(int start, int count) {
        Cursor cursor = null;
        ArrayList<MusicInfo> music = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(String.format(Locale.US, "select * from %s order by %s desc limit %d,%d",
                    "music_history", "last_time", start, count), null);
            int i = 0;
            while( i < cursor.getCount()){
                cursor.moveToPosition(i);
                MusicInfo track = readMusic(cursor);
                music.add(track);
                i++;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return music;
    }
    
    /**
     * The key rule here must match the select in saveMusic. isplay is written as 0 on every save,
     * and the boolean type is stored as 1 or 0.
     */
    private ContentValues toContentValues(MusicInfo track) {
        final ContentValues values = new ContentValues();
        values.put("name", track.name);
        values.put("artist", track.artist);
        values.put("time", track.time);
        values.put("duration", track.duration);
        values.put("album_artist", track.albumArtist);
        values.put("express", track.express);
        values.put("music_name", track.musicName);
        values.put("music_express", track.musicExpress);
        if (track.songId == 0) {
            values.put("song_id", Md5Util.md5(track.path));
        } else {
            values.put("song_id", track.songId);
        }
        values.put("album_id", track.albumId);
        values.put("path", track.path);
        values.put("type", track.type ? 1 : 0);
        values.put("isplay", 0);
        values.put("file_state", track.fileState);
        values.put("last_time", track.last_time);
        return values;
    }

    private MusicInfo readMusic(final Cursor cursor) {
        final MusicInfo track = new MusicInfo();
        track.name = cursor.getString(cursor.getColumnIndex("name"));
        track.artist = cursor.getString(cursor.getColumnIndex("artist"));
        track.time = cursor.getString(cursor.getColumnIndex("time"));
        track.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        track.albumArtist = cursor.getString(cursor.getColumnIndex("album_artist"));
        track.express = cursor.getString(cursor.getColumnIndex("express"));
        track.musicName = cursor.getString(cursor.getColumnIndex("music_name"));
        track.musicExpress = cursor.getString(cursor.getColumnIndex("music_express"));
        // song_id holds either a numeric media id or a path hash. Only text that
        // MathUtil.isInteger accepts becomes songId; any other value gives 0. That 0 makes a later
        // saveMusic hash the path again, which reaches the same row while the path is unchanged.
        String song_id = cursor.getString(cursor.getColumnIndex("song_id"));
        if (MathUtil.isInteger(song_id)) {
            track.songId = Long.parseLong(song_id);
        } else {
            track.songId = 0;
        }
        track.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        track.path = cursor.getString(cursor.getColumnIndex("path"));
        // Any nonzero stored value reads back as true.
        track.type = cursor.getInt(cursor.getColumnIndex("type")) == 0 ? false : true;
        track.isplay = cursor.getInt(cursor.getColumnIndex("isplay")) == 0 ? false : true;
        track.fileState = cursor.getInt(cursor.getColumnIndex("file_state"));
        track.last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
        return track;
    }
}
