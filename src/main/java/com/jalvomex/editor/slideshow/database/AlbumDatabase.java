/*
 * Keeps a local SQLite file of photo moments and per-image detail rows, and serves them back by
 * date. A single instance is built on the first getInstance call; it opens the writable database
 * once, and every query and insert reuses that database. Moment rows are looked up by date or as
 * the greatest dateStr. Image rows for one date are read sorted by time_modified, then thinned so
 * that kept rows are at least 10 apart in that column. Insert statements are compiled on first use
 * and rebound on each later call, and every failure is printed and swallowed instead of thrown.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.jalvomex.editor.slideshow.tool.ImageDetailInfo;
import com.jalvomex.editor.slideshow.tool.MomentsInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    /**
     * Created on the first getInstance call and reused; the Context passed on any later call is
     * ignored.
     */
    private static AlbumDatabase instance;
    /**
     * Compiled on the first insert call and kept for reuse; each call rebinds every parameter.
     */
    private SQLiteStatement insertImageStatement;
    private SQLiteStatement insertMomentStatement;

    public static AlbumDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumDatabase(context);
        }
        return instance;
    }

    private AlbumDatabase(Context context) {
        super(context, "album.db", null, 1);
        // Opening the writable database here runs onCreate on a fresh install, so the tables exist
        // before any query method runs.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists moment(dbId INTEGER PRIMARY KEY,dateStr text,imagePath text,pictureCount integer)");
        // imageDetail.dbId has no key or default and insertImageDetail never supplies it, so
        // inserted rows store NULL there, while moment.dbId is an INTEGER PRIMARY KEY that SQLite
        // fills automatically.
        db.execSQL("create table if not exists imageDetail (dbId integer,id integer,path text,isSelect integer,time integer,date text,time_modified integer,name text," +
                "section integer,mediatype integer,addTime integer,imageType integer,isDelete integer)");
    }

    /**
     * Empty, so raising the version passed to super changes no existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public MomentsInfo getLatestMoment() {
        MomentsInfo momentsInfo = null;
        Cursor cursor = null;
        try {
            // dateStr is compared as text, so the latest row is the greatest string; returns null
            // when the table is empty or the query throws.
            cursor = database.rawQuery("select dbId,dateStr,imagePath,pictureCount from moment order by dateStr desc limit 1", null);
            if (cursor.moveToNext()) {
                momentsInfo = new MomentsInfo();
                momentsInfo.a = cursor.getInt(0);
                momentsInfo.b = cursor.getString(1);
                momentsInfo.c = cursor.getString(2);
                momentsInfo.d = cursor.getInt(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return momentsInfo;
    }

    public MomentsInfo getMomentByDate(String dateStr) {
        MomentsInfo momentsInfo = null;
        Cursor cursor = null;
        try {
            // If several rows share the date, only the first is read; returns null when none
            // match.
            cursor = database.rawQuery("select dbId,dateStr,imagePath,pictureCount from moment where dateStr=?", new String[]{dateStr});
            if (cursor.moveToNext()) {
                momentsInfo = new MomentsInfo();
                momentsInfo.a = cursor.getInt(0);
                momentsInfo.b = cursor.getString(1);
                momentsInfo.c = cursor.getString(2);
                momentsInfo.d = cursor.getInt(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return momentsInfo;
    }


    public List<ImageDetailInfo> getImageDetailsByDate(String date) {
        List<ImageDetailInfo> images = queryImageDetails(date, true);
        return images;
    }

    public List<ImageDetailInfo> queryImageDetails(String date, boolean desc) {
        Cursor cursor = null;
        List<ImageDetailInfo> temp = null;
        List<ImageDetailInfo> list = null;

        try {
            temp = new ArrayList<>();
            // This column order fixes the indexes passed to getInt and getString below, so change
            // both together.
            StringBuilder sb = new StringBuilder("select dbId,id,path,isSelect,time,date,time_modified,name,section,mediatype,addTime,imageType,isDelete from imageDetail where imageType=1 and date=?");
            sb.append(" order by time_modified ");
            // Only the two literals are appended; the date itself is bound as a parameter.
            sb.append(desc ? "desc" : "asc");
            cursor = database.rawQuery(sb.toString(), new String[]{date});
            while (cursor.moveToNext()) {
                ImageDetailInfo info = new ImageDetailInfo();
                info.b = cursor.getInt(0);
                info.c = cursor.getInt(1);
                info.d = cursor.getString(2);
                info.e = cursor.getInt(3);
                info.f = cursor.getInt(4);
                info.h = cursor.getString(5);
                info.g = cursor.getInt(6);
                info.j = cursor.getString(7);
                info.k = cursor.getInt(8);
                info.l = cursor.getInt(9);
                info.i = cursor.getInt(10);
                info.m = cursor.getInt(11);
                info.n = cursor.getInt(12);
                temp.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns null, not an empty list, when no row matched or the query failed.
        if (temp != null && temp.size() > 0) {
            list = new ArrayList<>();

            long lastImageTime = 0;
            for (ImageDetailInfo info : temp) {
                // Each row is compared with the last kept row, not the previous one: times 100,
                // 95, 80 keep 100, skip 95 (5 apart) and keep 80 (20 from 100). lastImageTime
                // starts at 0, so a first row with time_modified below 10 is dropped too.
                if (Math.abs(info.g - lastImageTime) < 10L)
                    continue; // skip images modified within 10 of the last kept one

                list.add(info);
                lastImageTime = info.g;
            }
        }
        return list;
    }


    /**
     * 插入一条记录:image
     */
    public void insertImageDetail(ImageDetailInfo array) {
        try {
            if (insertImageStatement == null) {
                String sql = "insert into imageDetail(id,path,isSelect,time,date,time_modified,name,section,mediatype,addTime,imageType,isDelete) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                insertImageStatement = database.compileStatement(sql);
            }
            insertImageStatement.bindLong(1, array.c);
            insertImageStatement.bindString(2, array.d == null ? "" : array.d);
            // isSelect is always stored as 0, whatever the input holds.
            insertImageStatement.bindLong(3, 0);
            insertImageStatement.bindLong(4, array.f);
            // Unlike path and name, h is bound without a null check; bindString throws on null,
            // and the catch then prints the error and inserts nothing.
            insertImageStatement.bindString(5, array.h);
            insertImageStatement.bindLong(6, array.g);
            insertImageStatement.bindString(7, array.j == null ? "" : array.j);
            insertImageStatement.bindLong(8, array.k);
            insertImageStatement.bindLong(9, array.l);
            insertImageStatement.bindLong(10, array.i);
            insertImageStatement.bindLong(11, array.m);
            insertImageStatement.bindLong(12, array.n);

            insertImageStatement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMomentPictureCount(MomentsInfo info) {
        try {
            database.beginTransaction();
            try {
                // Writes d into pictureCount of the row whose dbId equals a, inside its own
                // transaction; an exception skips setTransactionSuccessful, so endTransaction
                // rolls the change back.
                database.execSQL("update moment set pictureCount='" + info.d +
                        "' where dbId=" + info.a);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertMoment(MomentsInfo info) {
        try {
            if (insertMomentStatement == null) {
                String sql = "insert into moment(dateStr,imagePath,pictureCount) values(?,?,?)";
                insertMomentStatement = database.compileStatement(sql);
            }

            // Null strings become empty strings, and dbId is left out so SQLite assigns it.
            insertMomentStatement.bindString(1, info.b == null ? "" : info.b);
            insertMomentStatement.bindString(2, info.c == null ? "" : info.c);
            insertMomentStatement.bindLong(3, info.d);

            insertMomentStatement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
